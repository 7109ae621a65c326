/*
 * Holds one push schedule given as "HH:mm" strings and converts it to absolute times when
 * constructed. The push time becomes today's date at that hour and minute. The prefetch time
 * becomes the next occurrence of its hour and minute, shifted by a per-user random offset inside
 * the window. Equality compares the four configured values, not the computed timestamps.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public final class PushSchedule {
    // A schedule is composed of four elements: type, push time, prefetch start time and a time window representing a span to randomize some time in it
    public final String type;
    public final String pushTime;
    public final String prefetchTime;
    public final int window;
    public final long pushTimeMillis;
    public final long prefetchTimeMillis;

    /**
     * pushTime and prefetchTime must be non-null. A value that does not split into exactly two
     * parts gives -1 for its timestamp, and a non-numeric hour or minute throws
     * NumberFormatException.
     */
    public PushSchedule(String pushTime, String prefetchTime, int window, String type) {
        this.pushTime = pushTime;
        this.prefetchTime = prefetchTime;
        this.window = window;
        this.type = type;

        long pushTimestampMillis = -1;
        String[] strings = this.pushTime.split(":");

        if (strings != null && strings.length == 2) {
            Date now = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(now);
            c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strings[0]));
            c.set(Calendar.MINUTE, Integer.valueOf(strings[1]));
            c.set(Calendar.SECOND, 0);
            pushTimestampMillis = c.getTimeInMillis();
        }
        pushTimeMillis = pushTimestampMillis;

        strings = this.prefetchTime.split(":");

        long prefetchTimestampMillis = -1;
        if (strings != null && strings.length == 2) {
            Date now = new Date();
            Calendar c = Calendar.getInstance();
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(now);
            c.setTime(now);
            c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(strings[0]));
            c.set(Calendar.MINUTE, Integer.valueOf(strings[1]));
            c.set(Calendar.SECOND, 0);
            // Unlike the push time, a prefetch time that has already passed today rolls over to
            // tomorrow.
            if (c.before(nowCal))
                c.add(Calendar.DATE, 1);
            // Seeding Random with the user id gives a user the same offset each time the schedule
            // is built. Example: prefetch 07:30 and window 600, built at 08:00, gives tomorrow
            // 07:30 plus 0 to 599 seconds.
            if (SessionManager.getInstance().getCurrentUserData() != null && this.window > 0) {
                Random rand = new Random(SessionManager.getInstance().getCurrentUserData().userId);
                int d = rand.nextInt(this.window);
                c.add(Calendar.SECOND, d);
            }
            prefetchTimestampMillis = c.getTimeInMillis();
        }
        prefetchTimeMillis = prefetchTimestampMillis;
    }

    @Override
    public String toString() {
        return "push time:" + this.pushTime + "; prefetch start time:" + this.prefetchTime + "; window:" + this.window + "; type:" + this.type;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PushSchedule) {
            PushSchedule other = (PushSchedule) o;
            return this.type.equals(other.type) && this.prefetchTime.equals(other.prefetchTime) && this.pushTime.equals(other.pushTime) && this.window == other.window;
        }
        return false;
    }
}
