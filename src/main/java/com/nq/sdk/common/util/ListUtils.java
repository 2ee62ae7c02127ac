/*
 * Null-safe emptiness test: a null list counts as empty, the same as size zero.
 */
package com.nq.sdk.common.util;

import java.util.List;

public class ListUtils {
	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}
}
