package app.net;

import app.event.UploadProgressEvent;

import lb.c_2;

import v9.f_2;

// Posts upload progress as events on the bus.
public final class UploadProgressLogger extends f_2 {

    /**
     * perMills is stored as the total bytes; fraction and millis are not forwarded.
     */
    @Override
    public void f(long bytes, long perMills, float fraction, float millis) {
        UploadProgressEvent event = new UploadProgressEvent();
        event.setCurrentBytes(bytes);
        event.setTotalBytes(perMills);
        c_2.c().k(event);
    }

    /**
     * This event carries only the total; current bytes is never set.
     */
    @Override
    public void h(long total) {
        UploadProgressEvent event = new UploadProgressEvent();
        event.setTotalBytes(total);
        c_2.c().k(event);
    }
}
