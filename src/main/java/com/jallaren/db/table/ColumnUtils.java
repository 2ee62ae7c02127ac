package com.jallaren.db.table;

import java.util.Date;

public class ColumnUtils {

    /**
     * Booleans are stored as 1 or 0 and dates as milliseconds; other values go in as they are.
     */
    public static Object convert2DbColumnValueIfNeeded(Object value) {
        if (value instanceof Boolean) {
            // True becomes 1 and false becomes 0, matching DbUtils, which reads only 1 as true.
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }
}
