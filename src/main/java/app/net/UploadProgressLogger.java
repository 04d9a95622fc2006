package app.net;

import app.event.UploadProgressEvent;

import io.github.lizhangqu.coreprogress.ProgressUIListener;

import org.greenrobot.eventbus.EventBus;

// Posts upload progress as events on the bus.
public final class UploadProgressLogger extends ProgressUIListener {

    /**
     * Only the byte counts are forwarded; percent and speed are not.
     */
    @Override
    public void onUIProgressChanged(long bytes, long totalBytes, float percent, float speed) {
        UploadProgressEvent event = new UploadProgressEvent();
        event.setCurrentBytes(bytes);
        event.setTotalBytes(totalBytes);
        EventBus.getDefault().post(event);
    }

    /**
     * This event carries only the total; current bytes is never set.
     */
    @Override
    public void onUIProgressStart(long total) {
        UploadProgressEvent event = new UploadProgressEvent();
        event.setTotalBytes(total);
        EventBus.getDefault().post(event);
    }
}
