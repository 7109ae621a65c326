/*
 * Formats times for display and for requests, correcting the device clock by the syncTime offset
 * held in SessionManager. formatRelativeTime turns a fixed-layout timestamp into a localized "ago"
 * string for recent items and an English month-day date for older ones. The getNow methods produce
 * the corrected current time as text, with or without a zone. The remaining helpers compute
 * elapsed time, the local zone as a signed HHMM string, and hour and minute fields from an H:MM
 * setting.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

import com.jalrelia.yidian.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeFormatUtil {

    private static final String TAG = TimeFormatUtil.class.getSimpleName();

    private TimeFormatUtil() {}

    private static volatile SimpleDateFormat cachedFormat = null;
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH); // Month Day, US Style
    private static final SimpleDateFormat longDateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH); // Month Day Year, US Style

    public static String formatRelativeTime(String date, Context context, long syncTime) {
        // Only the 19-character layout yyyy-MM-dd HH:mm:ss is accepted, with fields cut at fixed
        // positions; any other length gives null, and non-numeric fields throw
        // NumberFormatException.
        if (date == null || date.length() != 19) return null;

        String yearStr = date.substring(0, 4);
        String monthStr = date.substring(5, 7);
        String dayStr = date.substring(8, 10);
        String hourStr = date.substring(11, 13);
        String minuteStr = date.substring(14, 16);
        String secStr = date.substring(17, 19);

        String result = null;
        // Months are zero-based in GregorianCalendar, hence the minus one; the fields are read as
        // local time.
        GregorianCalendar calendar = new GregorianCalendar(
                Integer.valueOf(yearStr).intValue(),
                Integer.valueOf(monthStr).intValue() - 1,
                Integer.valueOf(dayStr).intValue(),
                Integer.valueOf(hourStr).intValue(),
                Integer.valueOf(minuteStr).intValue(),
                Integer.valueOf(secStr).intValue()
        );

        Date publishTime = calendar.getTime();
        Date now = new Date();
        // Subtracting the local zone and DST offsets cancels the local reading, so the string is
        // effectively treated as UTC. The device clock is first reduced by syncTime. Example: a
        // stamp 90 seconds before the corrected UTC now gives 90,000 ms.
        long publishDate = 0 - calendar.get(Calendar.ZONE_OFFSET) - calendar.get(Calendar.DST_OFFSET) + (
                (now.getTime() - syncTime) -
                        publishTime.getTime());
        // Ages under four days get relative wording; older ones fall to the absolute date below.
        if (publishDate < 4 * DateUtils.DAY_IN_MILLIS) {
            if(publishDate < 2 * DateUtils.MINUTE_IN_MILLIS) {
                // Also covers negative ages from future stamps. The argument is the truncated
                // minute count, so 90 seconds passes 1.
                result = context.getString(R.string.one_minute_ago, publishDate / DateUtils.MINUTE_IN_MILLIS);
            } else if (publishDate < DateUtils.HOUR_IN_MILLIS) {
                result = context.getString(R.string.minutes_ago, publishDate / DateUtils.MINUTE_IN_MILLIS);
            } else if(publishDate < 2 * DateUtils.HOUR_IN_MILLIS) {
                result = context.getString(R.string.one_hour_ago);
            } else if (publishDate < DateUtils.DAY_IN_MILLIS) {
                // Example: 3.5 hours yields hours_ago with 3, because the division truncates.
                result = context.getString(R.string.hours_ago, publishDate / DateUtils.HOUR_IN_MILLIS);
            } else if(publishDate < 2 * DateUtils.DAY_IN_MILLIS) {
                // Example: 30 hours lands here, while 3 days goes to days_ago with 3.
                result = context.getString(R.string.one_day_ago);
            } else if (publishDate < 4 * DateUtils.DAY_IN_MILLIS) {
                result = context.getString(R.string.days_ago, publishDate / DateUtils.DAY_IN_MILLIS);
            } else if(publishDate < 2 * DateUtils.WEEK_IN_MILLIS) {
                result = context.getString(R.string.one_week_ago);
            } else if (publishDate < DateUtils.WEEK_IN_MILLIS * 4 + 2 * DateUtils.DAY_IN_MILLIS) { // 30 days
                result = context.getString(R.string.weeks_ago, publishDate / DateUtils.WEEK_IN_MILLIS);
            } else if(publishDate < 2 * 30 * DateUtils.DAY_IN_MILLIS) { // 30 * 2 days
                result = context.getString(R.string.one_month_ago);
            } else if (publishDate < DateUtils.DAY_IN_MILLIS * 365) { // 365 days
                result = context.getString(R.string.months_ago, publishDate / (30 * DateUtils.DAY_IN_MILLIS));
            } else if (publishDate < 2 * 365 * 24 * 3600 * 1000) { // computed in int arithmetic, wraps to a negative value
                result = context.getString(R.string.one_year_ago);
            } else {
                result = context.getString(R.string.years_ago, publishDate / (365 * DateUtils.DAY_IN_MILLIS));
            }
        } else {
            Calendar now2 = Calendar.getInstance();
            int currentYear = now2.get(Calendar.YEAR);
            // Items from an earlier calendar year get the year in the English date; current-year
            // items show month and day only.
            if (Integer.valueOf(yearStr).intValue() < currentYear) {
                result = longDateFormat.format(publishTime);
            } else {
                // no year specified.
                result = shortDateFormat.format(publishTime);
            }
        }

        return result;
    }

    /**
     * Milliseconds from date to now; negative when date lies in the future.
     */
    public static long getElapsedSince(long date) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        Date now = calendar.getTime();
        return now.getTime() - date;
    }

    /**
     * Example: at 20:00 local time in a +8 zone with syncTime 0, removing 8 hours before
     * formatting in the local zone prints 12:00:00, the UTC time, labelled +0000.
     */
    public static String getNowWithOffset() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

        int zone = calendar.get(Calendar.ZONE_OFFSET);
        int dst = calendar.get(Calendar.DST_OFFSET);

        long now =  calendar.getTime().getTime();
        calendar.setTimeInMillis(now - SessionManager.getInstance().syncTime - (zone + dst));

        return dateFormat.format(calendar.getTime()) + " +0000";
    }

    /**
     * Local wall time corrected by syncTime, with no zone label.
     */
    public static String getNowWithoutZone() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

        long now =  calendar.getTime().getTime();
        calendar.setTimeInMillis(now - SessionManager.getInstance().syncTime);

        return dateFormat.format(calendar.getTime());
    }



    /**
     * The same corrected local time, followed by the local offset from the Z pattern, such as
     * +0800.
     */
    public static String getNowWithZone() {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

        long now =  calendar.getTime().getTime();
        calendar.setTimeInMillis(now - SessionManager.getInstance().syncTime);

        return dateFormat.format(calendar.getTime());
    }

    public static String getTimezoneOffsetString() {
        StringBuilder sb = new StringBuilder();
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        int zone = calendar.get(Calendar.ZONE_OFFSET);
        int dst = calendar.get(Calendar.DST_OFFSET);
        // Hours and minutes are packed as HHMM. Example: +5:30 gives "+0530".
        int tzMinutes = (zone+dst)/ 60000;
        // Java's remainder keeps the sign, so a -5:30 zone gives -330 minutes, then -500 + -30 =
        // -530, and the branch below prints "-0530".
        int tzHours = (tzMinutes / 60) * 100 + tzMinutes % 60;
        String format = "%04d";
        sb.append("+").append(String.format(format, tzHours));
        // The sign is written separately because %04d of -300 gives "-300". This branch yields
        // "-0300".
        if(tzHours<0){
            sb.delete(0, sb.length());
            int x = -tzHours;
            sb.append("-").append(String.format(format, x));
        }
        return sb.toString();
    }

    /**
     * Parses "H:MM". Example: "14:05" gives 14 here and 5 from parseMinute. A
     * missing colon or non-numeric part keeps the defaults 7 and 30.
     */
    public static int parseHour(String time) {
        int ret = 7;
        if (time!=null && time.contains(":")) {
            int pos = time.indexOf(":");
            String ss = time.substring(0, pos);

            try {
                ret = Integer.valueOf(ss);
            } catch (Exception e) {
                //do nothing
            }
        }
        return ret;
    }

    public static int parseMinute(String time) {
        int ret = 30;
        if (time!=null && time.contains(":")) {
            int pos = time.indexOf(":");
            // Everything after the first colon is parsed, so "7:30:15" fails and keeps the default
            // 30.
            String ss = time.substring(pos+1);

            try {
                ret = Integer.valueOf(ss);
            } catch (Exception e) {
                //do nothing
            }
        }
        return ret;
    }
}
