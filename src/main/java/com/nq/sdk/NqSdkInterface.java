package com.nq.sdk;

/**
 * Marks the callback interfaces that the SDK hands results to.
 */
public interface NqSdkInterface {
}
