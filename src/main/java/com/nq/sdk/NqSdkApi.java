package com.nq.sdk;

/**
 * Base of the SDK's public entry points.
 */
public abstract class NqSdkApi {
}
