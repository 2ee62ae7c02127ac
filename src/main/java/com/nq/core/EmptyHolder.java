package com.nq.core;

/**
 * A holder that can host absolutely nothing.
 */
public final class EmptyHolder {
}
