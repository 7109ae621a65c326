/*
 * Plain holder for a keyed stats record with extra data; its four time fields start at 0 until
 * callers set them.
 */
package unnamed;

public final class VideoPlayStats {
    public long createdAt = 0;
    public long updatedAt = 0;
    public long expiresAt = 0;
    public long lastShownAt = 0;
    public String key = null;
    public String value = null;
    public String extra = null;

    public VideoPlayStats(String key, String value, String extra) {
        this.key = key;
        this.value = value;
        this.extra = extra;
    }
}
