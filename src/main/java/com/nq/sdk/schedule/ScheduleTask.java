/*
 * Scheduled job contract: fixed id, run action, and next due time in milliseconds.
 */
package com.nq.sdk.schedule;

public interface ScheduleTask {
    int getId();

    boolean runOnTime();

    long getNextTime();
}
