package unnamed;

import java.util.EnumMap;

/**
 * When each server list was last refreshed, for the life of the process. A list counts as expired
 * when it was never refreshed or its refresh is older than 10 minutes, as channel lists do in
 * ChannelNewsLoader.
 */
public final class RefreshTracker {
    public enum Channel {
        BEST
    }

    static final long EXPIRY_MS = 600000;
    private static final EnumMap<Channel, Long> updated = new EnumMap<Channel, Long>(Channel.class);

    private RefreshTracker() {
    }

    public static synchronized void markUpdated(Channel channel) {
        updated.put(channel, System.currentTimeMillis());
    }

    public static synchronized boolean isExpired(Channel channel, boolean markNow) {
        Long ts = updated.get(channel);
        return ts == null || System.currentTimeMillis() - ts > EXPIRY_MS;
    }
}
