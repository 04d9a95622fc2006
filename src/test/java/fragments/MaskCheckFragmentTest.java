/*
 * Checks the mask-check screen by driving it through three system properties: a PNG file path for
 * the camera frame, a volume number, and an error message. Each test hosts the screen in a fresh
 * activity and sets the properties. It then advances the paused main looper's virtual clock so the
 * screen's timed work runs before its views and result callbacks are asserted. A final test loads
 * the detector's label map straight from the app assets and expects every bad pairing of model and
 * label paths to throw IOException.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briteria.interviewer.R;
import com.briteria.interviewer.view.VerticalProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.dialog.CameraPrefs;
import detector.MaskDetectorFactory;
import ui.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskCheckFragmentTest {
    /**
     * Order matters: code reaches these by index, with 0 for the frame file, 1 for the volume and
     * 2 for the error.
     */
    private static final String[] PROPS =
            {"interviewer.camera.frame", "interviewer.camera.volume", "interviewer.camera.error"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int confirmed;
    private int failed;
    private View root;

    /**
     * System properties are JVM-wide, so clearing them both before and after each test keeps one
     * test's camera input out of the next.
     */
    @Before
    @After
    public void clearCamera() {
        for (String p : PROPS) {
            System.clearProperty(p);
        }
    }

    /**
     * commitNow attaches the fragment synchronously, so requireView returns its view at once
     * instead of throwing.
     */
    private void show() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MaskCheckFragment f = MaskCheckFragment.Companion.newInstance(new MaskCheckFragment.ResultListener() {
            public void onConfirmed() {
                confirmed++;
            }

            public void onFailed() {
                failed++;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        root = f.requireView();
    }

    /**
     * Moves the looper's virtual clock forward and runs every task due by then, so a test's
     * seconds take no real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Makes the camera's frame a black picture of the camera's size with a white "face" box, then lets it be checked. */
    private void frame(Rect face) throws IOException {
        // The bitmap takes the camera view's size, so it needs the view laid out with a positive
        // width and height; createBitmap rejects zero.
        View camera = root.findViewById(ViewIds.camera);
        Bitmap b = Bitmap.createBitmap(camera.getWidth(), camera.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        // Stride is the box width because white() lays the box's pixels out row by row with no
        // padding.
        b.setPixels(white(face), 0, face.width(), face.left, face.top, face.width(), face.height());
        File file = tmp.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is published only after try-with-resources has closed the stream, so the file
        // is complete before the screen reads it; a second of idling then lets the check run.
        System.setProperty(PROPS[0], file.getPath());
        idle(1000);
    }

    /**
     * One ARGB int per pixel: a 20×10 box gives 200 entries, exactly what setPixels reads.
     */
    private static int[] white(Rect r) {
        int[] px = new int[r.width() * r.height()];
        Arrays.fill(px, Color.WHITE);
        return px;
    }

    /** A face box 10 px inside the face frame on each side. */
    private Rect insideFrame() {
        // Uses the frame's layout edges; a frame at 100..300 horizontally becomes 110..290 after
        // the inset.
        View v = root.findViewById(ViewIds.faceFrame);
        Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        r.inset(10, 10);
        return r;
    }

    private void assertFace(boolean usable) {
        Button confirm = root.findViewById(ViewIds.confirmButton);
        String status = ((TextView) root.findViewById(ViewIds.statusText)).getText().toString();
        assertEquals(usable, confirm.isEnabled());
        // A usable face means the confirm button is enabled and the status is empty; otherwise the
        // button is disabled and the status shows the no-face message.
        assertEquals(usable ? "" : root.getContext().getString(R.string.msg_detect_no_face), status);
    }

    @Test
    public void faceInFrameEnablesConfirmWhichStoresTheSwitchedFacing() throws IOException {
        // Facing starts at 1 and is expected to be 0 after confirming, so the confirm path stores
        // the opposite facing.
        CameraPrefs.getInstance().setCameraFacing(1);
        show();
        idle(1000);
        View capture = root.findViewById(ViewIds.captureButton);
        assertEquals(View.VISIBLE, capture.getVisibility());
        assertTrue(capture.isEnabled());
        Rect box = insideFrame();
        frame(box);
        assertFace(true);

        capture.performClick();
        root.findViewById(ViewIds.confirmButton).performClick();
        assertEquals(1, confirmed);
        assertEquals(0, failed);
        assertEquals(0, CameraPrefs.getInstance().getCameraFacing());
    }

    @Test
    public void blankFrameOrFaceOutsideTheFrameIsNoFace() throws IOException {
        show();
        idle(1000);
        Rect inside = insideFrame();
        frame(inside);
        assertFace(true);

        // Reaches past the allowed area's left edge (half the frame's left offset).
        Rect outside = new Rect(inside);
        // Only the left edge moves; top, right and bottom stay as in the inside box.
        outside.left = 1;
        frame(outside);
        assertFace(false);

        frame(inside);
        assertFace(true);
        // With no frame path the screen has nothing to check, and after a second it falls back to
        // no face.
        System.clearProperty(PROPS[0]);
        idle(1000);
        assertFace(false);
    }

    @Test
    public void faceCheckPausesWhileTheScreenIsOnTheBackStackAndResumesAfter() throws IOException {
        show();
        idle(1000);
        Rect box = insideFrame();
        AppCompatActivity activity = (AppCompatActivity) root.getContext();
        // The replace plus back-stack entry takes the screen off display, and the 3 s idle is
        // spent while it is stopped.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new androidx.fragment.app.Fragment()).addToBackStack(null).commit();
        idle(3000);
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Popping the back stack gives the screen a new view, so the old root would be stale.
        root = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        idle(1000);
        frame(box);
        assertFace(true);
    }

    @Test
    public void cameraErrorReportsFailed() {
        // The error is set before show so it is present when the camera starts; the screen then
        // reports failure once and hides the capture button.
        System.setProperty(PROPS[2], "camera busy");
        show();
        idle(1500);
        assertEquals(1, failed);
        assertEquals(0, confirmed);
        assertEquals(View.INVISIBLE, root.findViewById(ViewIds.captureButton).getVisibility());
    }

    @Test
    public void volumeBarFollowsTheVolumeAndDecaysWhileItRepeats() {
        System.setProperty(PROPS[1], "30");
        show();
        VerticalProgressBar bar = root.findViewById(ViewIds.volumeBar);
        TextView text = root.findViewById(ViewIds.volumeText);
        // The bar shows the volume at once, then loses 5 every 100 ms: 30, 25 after 100 ms, 15
        // after 300 ms; the text keeps the raw value.
        assertEquals(30, bar.getProgress());
        idle(100);
        assertEquals(25, bar.getProgress());
        assertEquals("30", text.getText().toString());
        idle(200);
        assertEquals(15, bar.getProgress());

        System.setProperty(PROPS[1], "50");
        idle(100);
        // A new value resets the bar to it; fifty drops to zero in 1000 ms, and the 0 asserted
        // after 2000 ms shows it stops there instead of going negative.
        assertEquals(50, bar.getProgress());
        assertEquals("50", text.getText().toString());
        idle(2000);
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void detectorFactoryNeedsItsAssetsAndReadsTheLabelMap() throws IOException {
        android.content.res.AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        assertEquals(Arrays.asList("0", "1"),
                MaskDetectorFactory.loadLabels(assets, "file:///android_asset/mask_labelmap.txt"));
        // Each pair is a model asset name and a label path; 224 and false go unchanged into every
        // call.
        String[][] cases = {
                {"mask_detector.tflite", "file:///android_asset/mask_labelmap.txt"},
                {"mask_labelmap.txt", "file:///android_asset/missing_labelmap.txt"},
                // Found but no model (and no TensorFlow Lite runtime linked in).
                {"mask_labelmap.txt", "mask_labelmap.txt"}};
        for (String[] c : cases) {
            try {
                MaskDetectorFactory.create(assets, c[0], c[1], 224, false);
                // fail throws AssertionError, not IOException, so a call that succeeds escapes the
                // catch and fails the test.
                fail("no IOException for " + Arrays.toString(c));
            } catch (IOException expected) {
                // The caller falls back to no detector.
            }
        }
    }
}
