/*
 * Records elapsed milliseconds from start until playback progress first passes 50, 70 and 100, and
 * until finish is called, into a new VideoPlayStats. start must run first; before that,
 * recordMilestone and finish do nothing.
 */
package unnamed;

public final class TimingRecorder {
    private long startTime;
    public VideoPlayStats timing;

    public final void start(String posId, String docId, String journey) {
        this.startTime = System.currentTimeMillis();
        this.timing = new VideoPlayStats(posId, docId, journey);
    }

    public final void recordMilestone(int progress) {
        if (this.timing != null) {
            // A zero field means not yet recorded, so each stamp is set once; if progress jumps
            // from 40 to 75 at 3000 ms, createdAt and updatedAt both become 3000.
            if (this.timing.createdAt == 0 && progress > 49) {
                this.timing.createdAt = System.currentTimeMillis() - this.startTime;
            }
            if (this.timing.updatedAt == 0 && progress > 69) {
                this.timing.updatedAt = System.currentTimeMillis() - this.startTime;
            }
            if (this.timing.expiresAt == 0 && progress > 99) {
                this.timing.expiresAt = System.currentTimeMillis() - this.startTime;
            }
        }
    }

    public final void finish() {
        // Only the first finish after start is recorded; later calls keep the earlier value.
        if (this.timing != null && this.timing.lastShownAt == 0) {
            this.timing.lastShownAt = System.currentTimeMillis() - this.startTime;
        }
    }
}
