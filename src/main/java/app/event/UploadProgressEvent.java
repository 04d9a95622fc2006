package app.event;

/**
 * Upload progress of a recorded answer, posted by UploadProgressLogger and shown by
 * RecordFragment. current is -1 on the start event, which carries only the total.
 */
public final class UploadProgressEvent {
    private long currentBytes = -1;
    private long totalBytes;

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getCurrent() {
        return (int) currentBytes;
    }

    public long getTotal() {
        return totalBytes;
    }
}
