/*
 * Holds one item found by the tree walk: its path, whether it is a directory, and its depth.
 */
package com.nq.sdk.scan.impl;

class FileEntry {
    public boolean isDirectory;
    public int depth;
    public String path;

    FileEntry(String path, boolean isDirectory, int depth) {
        this.isDirectory = isDirectory;
        this.path = path;
        this.depth = depth;
    }
}
