/*
 * Pairs an AppItem with an int index. A new instance holds null and 0.
 */
package com.nq.virusscan;

class ScanSnapshot {
	AppItem item;
	int index;
}
