/*
 * Walks a directory tree depth-first, on demand, from a queue of FileEntry items. The front of the
 * queue is the next one handed out. start seeds the queue from one directory's children. Each next
 * call removes the front entry and, if that entry is a directory, puts its children ahead of
 * everything else. Callers loop on hasMore and next. Listing failures are printed and add nothing.
 */
package com.nq.sdk.scan.impl;

import java.io.File;
import java.util.Vector;

public class FileTreeWalker {

    /**
     * Children are inserted at the front, so a subtree is finished before its later siblings.
     */
    private Vector pending = new Vector();

    FileTreeWalker() {
    }

    private void expandDirectory(FileEntry entry) {
        try {
            File file = new File(entry.path);
            File kids[] = file.listFiles();
            if (kids != null) {
                // cursor counts the files placed so far. For kids [f1, d1, f2, d2] the front
                // becomes f2, f1, d2, d1: files come out before subdirectories, each group in
                // reverse listing order.
                int cursor = 0;
                for (int i = 0; i < kids.length; i++) {
                    if (!kids[i].isDirectory()) {
                        FileEntry kid = new FileEntry(kids[i]
                                .getAbsolutePath(), false, entry.depth + 1);
                        pending.insertElementAt(kid, 0);
                        cursor++;
                    } else {
                        if (kids[i].isDirectory()) {
                            FileEntry kid = new FileEntry(kids[i]
                                    .getAbsolutePath(), true, entry.depth + 1);
                            pending.insertElementAt(kid, cursor);
                        }
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onQueueEmpty() {
    }

    public void start(String path) {
        pending.removeAllElements();
        try {
            File file = new File(path);
            File kids[] = file.listFiles();
            if (kids != null) {
                for (int i = 0; i < kids.length; i++) {
                    if (kids[i].isDirectory()) {
                        FileEntry kid = new FileEntry(kids[i]
                                .getAbsolutePath(), true, 0);
                        // Top-level directories are expanded at once instead of being queued, so
                        // next never returns them, and their children get depth 1.
                        expandDirectory(kid);
                    } else {
                        // Canonical path resolves symbolic links
                        FileEntry kid = new FileEntry(kids[i]
                                .getCanonicalPath(), false, 0);
                        pending.insertElementAt(kid, 0);
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileEntry next() {
        FileEntry entry = null;
        if (pending.size() != 0) {
            entry = (FileEntry) (pending.elementAt(0));
            pending.remove(0);
            if (entry.isDirectory) {
                expandDirectory(entry);
                onQueueEmpty();
            }
        } else {
            entry = null;
        }
        return entry;
    }

    public boolean hasMore() {
        return !pending.isEmpty();
    }
}
