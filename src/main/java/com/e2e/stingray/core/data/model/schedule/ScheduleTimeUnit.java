/*
 * Time units for schedules; milliseconds is the only unit defined.
 */
package com.e2e.stingray.core.data.model.schedule;

public enum ScheduleTimeUnit
{
    MILLISECONDS
}
