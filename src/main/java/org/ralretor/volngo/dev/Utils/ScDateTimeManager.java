/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings, Joda DateTime objects, epoch milliseconds and
 * display text in the user's language. Most string-taking methods parse through
 * parseStringToDateTimeUsingPattern with DATE_TIME_PATTERN, then format through
 * parseDateTimeToStringUsingPattern. They choose the pattern by whether
 * ScConstants.getUserLanguage() starts with "en"; otherwise they use patterns with the literal 年
 * and 日 suffixes. A null input becomes a string resource read from the passed Context instead of
 * an exception. The two parsers differ on bad input: the public one returns the current time,
 * while the private one returns null so localDate and localDateTime can show the raw text.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.ralretor.volngo.dev.R;

/**
 * A utility class to manage date and time manipulation and operation.
 */
public class ScDateTimeManager
{
    /**
     * Wire format expected by every method here that takes a date string, with a 24-hour clock,
     * e.g. "... 14:30:00" is half past two in the afternoon.
     */
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Methods to parse, modify and return DateTime information
     */
    // Parse our custom date string to the more programmable DateTime object.
    public static DateTime parseStringToDateTimeUsingPattern(String dateTime, String pattern)
    {
        // Fallback result: if parsing fails, the caller gets the moment this method was entered,
        // never null, so every caller that compares or formats the result keeps working but
        // silently shows or measures against "now".
        DateTime resultDateTime = new DateTime();

        // A new formatter is built on each call; the user locale only matters for text fields such
        // as MMM or EEE, since DATE_TIME_PATTERN itself is all digits.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .appendPattern(pattern)
                .toFormatter().withLocale(ScConstants.getUserLocale());

        try
        {
            resultDateTime = DateTime.parse(dateTime, formatter);
        } catch (Exception e)
        {
            // The failure is only logged, so resultDateTime keeps the current-time default set
            // above.
            e.printStackTrace();
        }

        return resultDateTime;
    }

    // Get difference in years between two DateTime
    public static String getYearsDifferenceAsString(DateTime start, DateTime end)
    {
        // Years.yearsBetween counts whole years and truncates, so two years and eleven months
        // gives "2"; it is negative when end comes before start.
        return Integer.toString(Years.yearsBetween(start, end).getYears());
    }

    // Return the difference in minutes
    public static int getMinutesDifferenceAsInteger(String start, String end)
    {
        DateTime startDatetime = parseStringToDateTimeUsingPattern(start, DATE_TIME_PATTERN);
        DateTime endDatetime = parseStringToDateTimeUsingPattern(end, DATE_TIME_PATTERN);

        // Whole minutes, truncated, negative when end precedes start; e.g. 09:00 to 10:45 gives
        // 105. An unparsable string falls back to the current time, so the difference is then
        // measured against now.
        return Minutes.minutesBetween(startDatetime, endDatetime).getMinutes();
    }

    // Return the number of hours and minutes for current minutes passed in
    public static String getMinutesAsHoursAndMinutes(Context context, int minutes)
    {
        // Integer division and remainder split the total: 135 gives 2 and 15, rendered "2 <HOURS>
        // 15 <MINUTES>"; 120 drops the minute part to "2 <HOURS>"; 45 and 0 have no hour part and
        // give "45 <MINUTES>" and "0 <MINUTES>".
        int hours = minutes / 60;
        int remainedMinutes = minutes % 60;

        if (hours > 0)
        {
            if (remainedMinutes > 0)
            {
                return Integer.toString(hours) + " " + context.getString(R.string.HOURS) + " " + Integer.toString(remainedMinutes) + " " + context.getString(R.string.MINUTES);
            } else
            {
                return Integer.toString(hours) + " " + context.getString(R.string.HOURS);
            }
        } else
        {
            return Integer.toString(remainedMinutes) + " " + context.getString(R.string.MINUTES);
        }
    }

    // Format a DateTime using the given pattern
    public static String parseDateTimeToStringUsingPattern(DateTime dateTime, String pattern)
    {
        String dateString = null;

        // Any pattern starting with "L" ignores the rest of the pattern and uses Joda's
        // medium-style date for the user locale; getDate(Context, DateTime) and toLocalDate pass
        // "LL" to reach this branch.
        if (pattern.startsWith("L"))
        {
            // Patterns starting with "L" use the locale's medium date format
            DateTimeFormatter formatter = DateTimeFormat.mediumDate();
            dateString = formatter.withLocale(ScConstants.getUserLocale()).print(dateTime);
        } else
        {
            // Every other pattern is a Joda pattern; characters such as 年 and 日 are not ASCII
            // letters, so Joda prints them as literals.
            DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                    .appendPattern(pattern)
                    .toFormatter().withLocale(ScConstants.getUserLocale());

            dateString = dateTime.toString(formatter);
        }

        return dateString;
    }

    // Display session date as a string
    public static String getSessionDate(Context context, DateTime dateTime)
    {
        String dateString = null;

        // English shows a short weekday and a two-digit day, e.g. "EEE, dd MMM"; other languages
        // show the full weekday name and a 日-suffixed day.
        if (ScConstants.getUserLanguage().startsWith("en"))
        {
            dateString = parseDateTimeToStringUsingPattern(dateTime, "EEE, dd MMM");
        } else
        {
            dateString = parseDateTimeToStringUsingPattern(dateTime, "EEEE, MMMd日");
        }

        // Both sides are truncated to midnight so only the calendar day is compared; a session on
        // the current day gets the COMMON_TODAY label appended in brackets.
        if (dateTime.withTimeAtStartOfDay().equals(new DateTime().withTimeAtStartOfDay()))
        {
            dateString = dateString.concat(" (" + context.getString(R.string.COMMON_TODAY) + ")");
        }

        return dateString;
    }

    // Get time period
    public static String getTimePeriod(Context context, String start, String end)
    {
        boolean engLanguage = ScConstants.getUserLanguage().startsWith("en");

        String timeRange = null;

        if (start != null && end != null)
        {
            DateTime startDateTime = parseStringToDateTimeUsingPattern(start, DATE_TIME_PATTERN);
            DateTime endDateTime = parseStringToDateTimeUsingPattern(end, DATE_TIME_PATTERN);

            // When both ends share a calendar day only clock times are shown, e.g. 09:00 and 17:30
            // give "9:00AM - 5:30PM"; an end on a later day also gets its day and month so an
            // overnight range stays readable.
            if (startDateTime.withTimeAtStartOfDay().isEqual(endDateTime.withTimeAtStartOfDay()))
            {
                timeRange = parseDateTimeToStringUsingPattern(startDateTime, "h:mma") + " - " + parseDateTimeToStringUsingPattern(endDateTime, "h:mma");
            } else
            {
                timeRange = parseDateTimeToStringUsingPattern(startDateTime, "h:mma") + " - " + parseDateTimeToStringUsingPattern(endDateTime, "d MMM h:mma");
            }
        } else if (start != null)
        {
            // Only the start is known, so the end is replaced by the COMMIT_HOURS_TBC text.
            DateTime startDateTime = parseStringToDateTimeUsingPattern(start, DATE_TIME_PATTERN);

            timeRange = parseDateTimeToStringUsingPattern(startDateTime, "h:mma") + " - " + context.getString(R.string.COMMIT_HOURS_TBC);
        } else
        {
            // Reached when start is null, even if end is present; the end value is then not shown.
            timeRange = context.getString(R.string.COMMIT_HOURS_TBC);
        }

        return timeRange;
    }

    // Get social CV time period
    public static String getSocialCvTimePeriod(Context context, String start, String end)
    {
        boolean engLanguage = ScConstants.getUserLanguage().startsWith("en");

        // Three patterns per language: full date with year, day and month, and the bare day number
        // used when the month is already shown on the other side of the range.
        String fullDateFormat = engLanguage ? "d MMM yyyy" : "yyyy年MMMd日";
        String shortDateFormat = engLanguage ? "d MMM" : "MMMd日";
        String dateAsNo = engLanguage ? "d" : "d日";

        String timeRange = null;

        if (start != null && end != null)
        {
            DateTime startDateTime = parseStringToDateTimeUsingPattern(start, DATE_TIME_PATTERN);
            DateTime endDateTime = parseStringToDateTimeUsingPattern(end, DATE_TIME_PATTERN);

            // The cascade picks the shortest text that still names both ends: same day gives one
            // date; same month and year shares the month; same year shows the year once; different
            // years show both in full. For days 5 and 9 of one month, English gives "5 - 9
            // <month>".
            if (startDateTime.withTimeAtStartOfDay().isEqual(endDateTime.withTimeAtStartOfDay()))
            {
                timeRange = parseDateTimeToStringUsingPattern(startDateTime, shortDateFormat);
            } else if (startDateTime.getMonthOfYear() == endDateTime.getMonthOfYear() && startDateTime.getYear() == endDateTime.getYear())
            {
                timeRange = engLanguage ? parseDateTimeToStringUsingPattern(startDateTime, dateAsNo) + " - " + parseDateTimeToStringUsingPattern(endDateTime, shortDateFormat)
                        : parseDateTimeToStringUsingPattern(startDateTime, "MMMd") + " - " + parseDateTimeToStringUsingPattern(endDateTime, dateAsNo);
            } else if (startDateTime.getYear() == endDateTime.getYear())
            {
                // English puts the year on the end date, while the other language puts it on the
                // start date, matching the year-first order of its full pattern.
                timeRange = engLanguage ? parseDateTimeToStringUsingPattern(startDateTime, shortDateFormat) + " - " + parseDateTimeToStringUsingPattern(endDateTime, fullDateFormat)
                        : parseDateTimeToStringUsingPattern(startDateTime, fullDateFormat) + " - " + parseDateTimeToStringUsingPattern(endDateTime, shortDateFormat);
            } else
            {
                timeRange = parseDateTimeToStringUsingPattern(startDateTime, fullDateFormat) + " - " + parseDateTimeToStringUsingPattern(endDateTime, fullDateFormat);
            }
        } else if (start != null)
        {
            DateTime startDate = parseStringToDateTimeUsingPattern(start, DATE_TIME_PATTERN);

            // With no end, the start is shown as day and month followed by the COMMIT_HOURS_TBC
            // text.
            timeRange = parseDateTimeToStringUsingPattern(startDate, shortDateFormat) + " - " + context.getString(R.string.COMMIT_HOURS_TBC);
        } else
        {
            timeRange = context.getString(R.string.COMMIT_HOURS_TBC);
        }

        return timeRange;
    }

    // Return formatted date, or "present" if no date is given
    public static String getDate(Context context, DateTime dateTime)
    {
        boolean engLanguage = ScConstants.getUserLanguage().startsWith("en");
        // In English a fixed day-month-year pattern is used; otherwise "LL" selects the locale's
        // medium date style in parseDateTimeToStringUsingPattern.
        String dateFormat = engLanguage ? "d MMM yyyy" : "LL";

        // A null date is treated as an ongoing period and shown with the CV_PRESENT text.
        return dateTime != null ? parseDateTimeToStringUsingPattern(dateTime, dateFormat)
                : context.getString(R.string.CV_PRESENT);
    }

    // Return formatted time, or "present" if no time is given
    public static String getTime(Context context, DateTime dateTime)
    {
        boolean engLanguage = ScConstants.getUserLanguage().startsWith("en");
        String timeFormat = engLanguage ? "h:mma" : "h:mma";

        return dateTime != null ? parseDateTimeToStringUsingPattern(dateTime, timeFormat)
                : context.getString(R.string.CV_PRESENT);
    }

    // Return period as job date
    public static String getJobPeriod(Context context, String start, String end)
    {
        boolean engLanguage = ScConstants.getUserLanguage().startsWith("en");

        String fullDateFormat = engLanguage ? "d MMM yyyy" : "yyyy年MMMd日";
        String shortDateFormat = engLanguage ? "d MMM" : "MMMd日";
        String dateAsNo = engLanguage ? "d" : "d日";

        String dateRange = null;

        // Same shortest-form cascade as getSocialCvTimePeriod; only the text for a missing end or
        // missing start differs, using DATE_TBC instead of COMMIT_HOURS_TBC.
        if (start != null && end != null)
        {
            DateTime startDate = parseStringToDateTimeUsingPattern(start, DATE_TIME_PATTERN);
            DateTime endDate = parseStringToDateTimeUsingPattern(end, DATE_TIME_PATTERN);

            if (startDate.withTimeAtStartOfDay().isEqual(endDate.withTimeAtStartOfDay()))
            {
                dateRange = parseDateTimeToStringUsingPattern(startDate, shortDateFormat);
            } else if (startDate.getMonthOfYear() == endDate.getMonthOfYear() && startDate.getYear() == endDate.getYear())
            {
                dateRange = engLanguage ? parseDateTimeToStringUsingPattern(startDate, dateAsNo) + " - " + parseDateTimeToStringUsingPattern(endDate, shortDateFormat)
                        : parseDateTimeToStringUsingPattern(startDate, "MMMd") + " - " + parseDateTimeToStringUsingPattern(endDate, dateAsNo);
            } else if (startDate.getYear() == endDate.getYear())
            {
                dateRange = engLanguage ? parseDateTimeToStringUsingPattern(startDate, shortDateFormat) + " - " + parseDateTimeToStringUsingPattern(endDate, fullDateFormat)
                        : parseDateTimeToStringUsingPattern(startDate, fullDateFormat) + " - " + parseDateTimeToStringUsingPattern(endDate, shortDateFormat);
            } else
            {
                dateRange = parseDateTimeToStringUsingPattern(startDate, fullDateFormat) + " - " + parseDateTimeToStringUsingPattern(endDate, fullDateFormat);
            }
        } else if (start != null)
        {
            DateTime startDate = parseStringToDateTimeUsingPattern(start, DATE_TIME_PATTERN);

            dateRange = parseDateTimeToStringUsingPattern(startDate, shortDateFormat) + " - " + context.getString(R.string.DATE_TBC);
        } else
        {
            dateRange = context.getString(R.string.DATE_TBC);
        }

        return dateRange;
    }

    public static String getTime(long msgTimeStamp)
    {
        // Formats epoch milliseconds on a 12-hour clock with the device default locale, not
        // ScConstants.getUserLocale, so the AM/PM text follows the system language.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());

        Date date = new Date(msgTimeStamp);

        return sdf.format(date);
    }

    // Return message date given time stamp
    public static String getMessageDate(long timeStamp)
    {
        DateTime messageDateTime = new DateTime(timeStamp);
        DateTime today = new DateTime();

        String messageDate = null;

        // Messages from the current calendar day show only the time; older ones show day and month
        // through getDate(long), with no year.
        if (messageDateTime.withTimeAtStartOfDay().equals(today.withTimeAtStartOfDay()))
        {
            messageDate = parseDateTimeToStringUsingPattern(messageDateTime, "h:mm a");
        } else
        {
            messageDate = getDate(timeStamp);
        }

        return messageDate;
    }

    // Get a proper date given time stamp
    public static String getDate(long messageTimeStamp)
    {
        // The non-English pattern uses the full month name (MMMM) followed by the day and 日.
        String dateFormat = ScConstants.getUserLanguage().startsWith("en") ? "d MMM" : "MMMMd日";

        DateTime messageDateTime = new DateTime(messageTimeStamp);

        return parseDateTimeToStringUsingPattern(messageDateTime, dateFormat);
    }

    // Get a proper date given time DateTime object
    public static String getDate(DateTime messageDateTime)
    {
        String dateFormat = ScConstants.getUserLanguage().startsWith("en") ? "d MMM" : "MMMMd日";

        return parseDateTimeToStringUsingPattern(messageDateTime, dateFormat);
    }

    /**
     * The toLocal* methods share one shape: a null string gives COMMON_NA, while an unparsable
     * string is formatted as the current time because of the public parser's fallback.
     */
    public static String toLocalTime(Context context, String time)
    {
        String localTime = null;

        if (time != null)
        {
            localTime = parseDateTimeToStringUsingPattern(parseStringToDateTimeUsingPattern(time, DATE_TIME_PATTERN), "h:mm a");
        } else
        {
            localTime = context.getString(R.string.COMMON_NA);
        }

        return localTime;
    }

    public static String toLocalDay(Context context, String time)
    {
        String localDay = null;

        if (time != null)
        {
            // "dd" keeps a leading zero, so the fifth day prints as "05".
            localDay = parseDateTimeToStringUsingPattern(parseStringToDateTimeUsingPattern(time, DATE_TIME_PATTERN), "dd");
        } else
        {
            localDay = context.getString(R.string.COMMON_NA);
        }

        return localDay;
    }

    public static String toLocalMonth(Context context, String time)
    {
        String localMonth = null;

        if (time != null)
        {
            localMonth = parseDateTimeToStringUsingPattern(parseStringToDateTimeUsingPattern(time, DATE_TIME_PATTERN), "MMM");
        } else
        {
            localMonth = context.getString(R.string.COMMON_NA);
        }

        return localMonth;
    }

    public static String toLocalDate(Context context, String time)
    {
        String localDate = null;

        if (time != null)
        {
            localDate = parseDateTimeToStringUsingPattern(parseStringToDateTimeUsingPattern(time, DATE_TIME_PATTERN), "LL");
        } else
        {
            localDate = context.getString(R.string.COMMON_NA);
        }

        return localDate;
    }

    public static String toLocalDateTime(Context context, String time)
    {
        String localTime = null;

        if (time != null)
        {
            // Numeric year, month and day separated by spaces, then the time on a 12-hour clock.
            localTime = parseDateTimeToStringUsingPattern(parseStringToDateTimeUsingPattern(time, DATE_TIME_PATTERN), "yyyy MM dd h:mm a");
        } else
        {
            localTime = context.getString(R.string.COMMON_NA);
        }

        return localTime;
    }

    public static String toDateTimeRange(Context context, String start, String end)
    {

        String localTimeRange = null;

        if (start != null && end != null)
        {
            // The date comes from start only; end adds just its time, so a range that crosses
            // midnight still shows the start's date.
            localTimeRange = toLocalDate(context, start)
                    + " " + toLocalTime(context, start) + " - " + toLocalTime(context, end);
        } else
        {
            localTimeRange = context.getString(R.string.COMMON_NA);
        }

        return localTimeRange;
    }

    public static String toDateRange(Context context, String start, String end)
    {

        String localTimeRange = null;

        if (start != null && end != null)
        {
            DateTime startDateTime = parseStringToDateTimeUsingPattern(start, DATE_TIME_PATTERN);
            DateTime endDateTime = parseStringToDateTimeUsingPattern(end, DATE_TIME_PATTERN);

            // Month-and-year granularity with full month names on both sides; the days are
            // dropped.
            localTimeRange = parseDateTimeToStringUsingPattern(startDateTime, "MMMM yyyy") + " - " + parseDateTimeToStringUsingPattern(endDateTime, "MMMM yyyy");
        } else
        {
            localTimeRange = context.getString(R.string.COMMON_NA);
        }

        return localTimeRange;
    }

    public static String toTimeRange(Context context, String start, String end)
    {
        String localTimeRange = null;

        if (start != null && end != null)
        {
            localTimeRange = toLocalTime(context, start) + " - " + toLocalTime(context, end);
        } else
        {
            localTimeRange = context.getString(R.string.COMMON_NA);
        }

        return localTimeRange;
    }

    // Return 1 if start is before end, otherwise -1
    public static int isBefore(String start, String end)
    {
        // Returns 1 only when start is strictly earlier; equal instants give -1, and a bad string
        // compares as the current time.
        DateTime startDatetime = parseStringToDateTimeUsingPattern(start, DATE_TIME_PATTERN);
        DateTime endDatetime = parseStringToDateTimeUsingPattern(end, DATE_TIME_PATTERN);

        if (startDatetime.isBefore(endDatetime))
        {
            return 1;
        } else
        {
            return -1;
        }
    }

    // Take a zero-based day index (Sunday first) and return day name of the week
    public static String getDayNameOfWeek(Context context, int index)
    {
        // Index 0 is the SUN resource and 6 is SAT; any index outside 0 to 6 makes get throw
        // IndexOutOfBoundsException.
        ArrayList daysOfTheWeek = new ArrayList();

        daysOfTheWeek.add(context.getString(R.string.SUN));
        daysOfTheWeek.add(context.getString(R.string.MON));
        daysOfTheWeek.add(context.getString(R.string.TUE));
        daysOfTheWeek.add(context.getString(R.string.WED));
        daysOfTheWeek.add(context.getString(R.string.THU));
        daysOfTheWeek.add(context.getString(R.string.FRI));
        daysOfTheWeek.add(context.getString(R.string.SAT));

        return (String) daysOfTheWeek.get(index);
    }

    /**
     * Uses the same pattern as the public parser but returns null on failure, which lets
     * localDateTime and localDate tell a bad string from a real value.
     */
    private static DateTime parseStringToDateTime(String dateTime)
    {
        DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .appendPattern(DATE_TIME_PATTERN)
                .toFormatter().withLocale(ScConstants.getUserLocale());

        DateTime dateTimeObject = null;

        // The failure is swallowed without logging; the null result is the only signal to the
        // caller.
        try
        {
            dateTimeObject = DateTime.parse(dateTime, formatter);
        } catch (Exception e)
        {
        }

        return dateTimeObject;
    }

    public static String localDateTime(Context context, String time)
    {
        String dateTime = null;

        if (time != null)
        {
            DateTime dateTimeObject = parseStringToDateTime(time);
            boolean engLanguage = ScConstants.getUserLanguage().startsWith("en");
            String timeFormat = engLanguage ? "d MMM yyyy h:mm a" : "yyyy年MMMd日 h:mm a";

            if (dateTimeObject != null)
            {
                dateTime = parseDateTimeToStringUsingPattern(dateTimeObject, timeFormat);
            } else
            {
                // Unparsable input is shown exactly as received rather than replaced by the
                // current time.
                dateTime = time;
            }
        } else
        {
            dateTime = context.getString(R.string.DATE_TBC);
        }

        return dateTime;
    }

    public static String localDateTime(Context context, DateTime dateTimeObject)
    {
        String dateTime = null;

        if (dateTimeObject != null)
        {
            boolean engLanguage = ScConstants.getUserLanguage().startsWith("en");
            String timeFormat = engLanguage ? "d MMM yyyy h:mm a" : "yyyy年MMMd日 h:mm a";

            dateTime = parseDateTimeToStringUsingPattern(dateTimeObject, timeFormat);
        } else
        {
            dateTime = context.getString(R.string.DATE_TBC);
        }

        return dateTime;
    }

    public static String localDate(Context context, String time)
    {
        String date = null;

        if (time != null)
        {
            DateTime dateTimeObject = parseStringToDateTime(time);
            boolean engLanguage = ScConstants.getUserLanguage().startsWith("en");
            String dateFormat = engLanguage ? "d MMM yyyy" : "yyyy年MMMd日";

            if (dateTimeObject != null)
            {
                date = parseDateTimeToStringUsingPattern(dateTimeObject, dateFormat);
            } else
            {
                date = time;
            }
        } else
        {
            date = context.getString(R.string.DATE_TBC);
        }

        return date;
    }

    public static String localDate(Context context, DateTime dateTimeObject)
    {
        String date = null;

        if (dateTimeObject != null)
        {
            boolean engLanguage = ScConstants.getUserLanguage().startsWith("en");
            String dateFormat = engLanguage ? "d MMM yyyy" : "yyyy年MMMd日";

            date = parseDateTimeToStringUsingPattern(dateTimeObject, dateFormat);
        } else
        {
            date = context.getString(R.string.DATE_TBC);
        }

        return date;
    }

    public static String localPeriodFull(Context context, String start, String end)
    {
        String period = null;

        // DATE_TBC for the whole period only when both ends are null; if just one is null,
        // localDateTime puts DATE_TBC on that side, giving "<start> - <DATE_TBC>".
        if (start == null && end == null)
        {
            period = context.getString(R.string.DATE_TBC);
        } else
        {
            String startDate = localDateTime(context, start);
            String endDate = localDateTime(context, end);

            period = startDate + " - " + endDate;
        }

        return period;
    }
}
