/*
 * Lets a list row tell its host that the selection changed.
 */
package com.nq.optimize;

interface SelectionCallback {
	void onSelectionChanged();
}
