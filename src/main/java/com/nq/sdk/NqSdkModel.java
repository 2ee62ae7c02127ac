package com.nq.sdk;

/**
 * Base of the data objects the SDK hands out.
 */
public class NqSdkModel {
}
