package com.nq.utils;

import android.content.Context;

import com.nq.sdk.common.bean.Application;

import java.util.Comparator;

class ApplicationSortComparator implements Comparator {

	private final int sortType;
	private final Context context;

	ApplicationSortComparator(int sortType, Context context) {
		this.sortType = sortType;
		this.context = context;
	}

	public int compareApplications(Application app1, Application app2) {
		// 30001 sorts by memory, anything else by cache size
		if (this.sortType == 30001) {
			// Larger values come first, e.g. memory 80 before 50; equal values compare equal.
			return Long.compare(app2.getMemory(context), app1.getMemory(context));
		} else {
			return Long.compare(app2.getCacheSize(), app1.getCacheSize());
		}
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareApplications((Application)lhs, (Application)rhs);
	}
}
