package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Plain stand-in for the camera device: com.flurgle.camerakit.CameraView of the app's modified CameraKit fork
 * (not served), a view usable from a layout, with only the members the app calls (q() is the fork's call
 * before stopping and switching). Facing 0 is back, 1 is front.
 *
 * <p>No camera runs here; the view plays one from its input, read from system properties at each call:
 * <ul>
 * <li>{@code interviewer.camera.frame}: an image file that is the preview frame (fitted to the view's size);
 *     without it the frame is blank (one colour);</li>
 * <li>{@code interviewer.camera.volume} and {@code interviewer.camera.amplitude}: whole numbers the microphone
 *     reports ({@link #getVideoVolumes()}, {@link #getMaxAmplitude()}); 0 when unset;</li>
 * <li>{@code interviewer.camera.error}: when set, opening the camera fails with that message.</li>
 * </ul>
 * A recording is a placeholder file (no encoder here) in the cache folder, handed to onVideoTaken when it ends
 * normally; when the camera closes while recording, the recording is dropped and the listener's
 * onRecordingAborted() is called.
 */
public class CameraView extends View {
    private static final String FRAME = "interviewer.camera.frame";
    private static final String VOLUME = "interviewer.camera.volume";
    private static final String AMPLITUDE = "interviewer.camera.amplitude";
    private static final String ERROR = "interviewer.camera.error";

    private CameraListener listener;
    // Front, as CameraPrefs's default.
    private int facing = 1;
    private boolean opened;
    private File video;
    private long recordStart;

    private String frameKey;
    private Bitmap frame;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /** Opens the camera and reports onCameraOpened(), or onCameraError(…) when the camera can't be opened. */
    public void start() {
        if (opened) {
            return;
        }
        String error = System.getProperty(ERROR);
        if (error != null && !error.isEmpty()) {
            if (listener != null) {
                listener.onCameraError(new RuntimeException(error));
            }
            return;
        }
        opened = true;
        invalidate();
        if (listener != null) {
            listener.onCameraOpened();
        }
    }

    /** Closes the camera; a recording still running is dropped and reported by onRecordingAborted(). */
    public void stop() {
        if (!opened) {
            return;
        }
        opened = false;
        invalidate();
        if (video != null) {
            video = null;
            if (listener != null) {
                listener.onRecordingAborted();
            }
        }
    }

    public void startRecordingVideo() {
        if (!opened || video != null) {
            return;
        }
        video = new File(getContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".mp4");
        recordStart = System.currentTimeMillis();
    }

    /** Writes the recording and hands it to onVideoTaken (onRecordingAborted() and onCameraError(…) if it can't be written). */
    public void stopRecordingVideo() {
        File file = video;
        if (file == null) {
            return;
        }
        video = null;
        String content = "camera stand-in recording: " + (System.currentTimeMillis() - recordStart)
                + " ms, facing " + facing + "\n";
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            if (listener != null) {
                listener.onRecordingAborted();
                listener.onCameraError(e);
            }
            return;
        }
        if (listener != null) {
            listener.onVideoTaken(file);
        }
    }

    public boolean isRecording() {
        return video != null;
    }

    /** The stand-in has no lens to focus. */
    public void focus(float x, float y) {
    }

    /** Called before stopping and before switching the camera: nothing to release here. */
    public void q() {
    }

    /** Returns the new facing. */
    public int toggleFacing() {
        facing = facing == 1 ? 0 : 1;
        return facing;
    }

    public int getFacing() {
        return facing;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    /** The fork's test mode: the stand-in behaves the same with or without it. */
    public void setTestMode(boolean testMode) {
    }

    /** The current preview frame, the size of the view once laid out; null while the camera is closed. */
    public Bitmap getBitmap() {
        if (!opened) {
            return null;
        }
        String path = System.getProperty(FRAME, "");
        File file = new File(path);
        String key = path + "|" + file.lastModified() + "|" + getWidth() + "x" + getHeight();
        if (frame == null || !key.equals(frameKey)) {
            frameKey = key;
            frame = loadFrame(path);
        }
        return frame;
    }

    // From a stream: decodeFile releases its descriptor by reflection the JVM's modules refuse under Robolectric.
    private static Bitmap decode(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private Bitmap loadFrame(String path) {
        Bitmap image = path.isEmpty() ? null : decode(path);
        int width = getWidth() > 0 ? getWidth() : image != null ? image.getWidth() : 480;
        int height = getHeight() > 0 ? getHeight() : image != null ? image.getHeight() : 640;
        if (image == null) {
            Bitmap blank = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            blank.eraseColor(Color.BLACK);
            return blank;
        }
        if (image.getWidth() == width && image.getHeight() == height) {
            return image;
        }
        // No filtering, so the frame keeps its exact colours.
        return Bitmap.createScaledBitmap(image, width, height, false);
    }

    /** The microphone's current volume. */
    public int getVideoVolumes() {
        return opened ? Integer.getInteger(VOLUME, 0) : 0;
    }

    /** The microphone's largest amplitude since the last reading. */
    public int getMaxAmplitude() {
        return opened ? Integer.getInteger(AMPLITUDE, 0) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        Bitmap preview = getBitmap();
        if (preview != null) {
            canvas.drawBitmap(preview, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (listener != null) {
                listener.onPreviewTouched(event.getX(), event.getY());
            }
            performClick();
        }
        return true;
    }
}
