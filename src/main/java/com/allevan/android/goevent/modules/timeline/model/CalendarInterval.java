/*
 * Holds a fixed start and end date for a timeline span and answers questions about it. It tells
 * whether a date falls inside, how many whole hours the span covers, and which date lies a given
 * number of hours after the start. Only the lazily created calendar used for the date arithmetic
 * changes after construction.
 */
package com.allevan.android.goevent.modules.timeline.model;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CalendarInterval
{
    private final Date startDate;
    private final Date endDate;
    private Calendar calendar;

    public CalendarInterval(Date intervalStartDate, Date intervalEndDate)
    {
        startDate = intervalStartDate;
        endDate = intervalEndDate;
    }

    public Date getIntervalStartDate()
    {
        return startDate;
    }

    public Date getIntervalEndDate()
    {
        return endDate;
    }

    public boolean containsDate(Date date)
    {
        // Both ends are inclusive: a date equal to startDate or endDate counts as inside.
        return !date.before(startDate) && !date.after(endDate);
    }

    public long numberOfHours()
    {
        long elapsed = endDate.getTime() - startDate.getTime();

        // toHours truncates toward zero, so a span of 90 minutes gives 1 and a span of 59 minutes
        // gives 0.
        return TimeUnit.MILLISECONDS.toHours(elapsed);
    }

    /**
     * Add offset in hours to this interval's startDate and return this date.
     * The shared calendar is reset to the current time afterwards.
     */
    public Date dateByAddingHours(int hours)
    {
        // The calendar is created on first use and reused by later calls on this instance.
        if (calendar == null)
            calendar = Calendar.getInstance();

        calendar.setTime(startDate);
        calendar.add(Calendar.HOUR, hours);
        final Date result = calendar.getTime();
        calendar.setTime(new Date());
        return result;
    }
}
