/*
 * Checks how QuestionItem, built from portal JSON, resolves its URLs and how it survives a Parcel
 * round trip with its recording. Relative URLs depend on the host held by ApiConfig, so resetHost
 * restores the default host around each test.
 */
package com.briteria.interviewer.response.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import app.net.ApiConfig;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionItemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs both before and after each test, so a host changed inside a test does not leak into
     * other tests.
     */
    @Before
    @After
    public void resetHost() {
        ApiConfig.setHost("http://127.0.0.1:28731");
    }

    @Test
    public void relativeUrlsResolveAgainstTheCurrentHost() throws Exception {
        // An absolute video_url stays as given. The relative poster and upload paths are prefixed
        // with the host set here.
        ApiConfig.setHost("http://portal.test:8080"); // as the host dialog sets it; never called
        QuestionItem q = new QuestionItem(new JSONObject().put("type", "video")
                .put("video_url", "https://cdn.test/q1.mp4").put("video_poster", "/files/p.png"));
        assertEquals("https://cdn.test/q1.mp4", q.getVideoUrl());
        assertEquals("http://portal.test:8080/files/p.png", q.getVideoPoster());
        // Without an upload_url key the getter gives null, not the bare host.
        assertNull(q.getUploadUrl());
        q = new QuestionItem(new JSONObject().put("upload_url", "/rest/interview/upload/A/1"));
        assertEquals("http://portal.test:8080/rest/interview/upload/A/1", q.getUploadUrl());
    }

    @Test
    public void parcelRoundTripKeepsQuestionAndRecording() throws Exception {
        QuestionItem q = new QuestionItem(new JSONObject().put("sn", 2).put("id", "q2").put("type", "text")
                .put("question", "Why us?").put("thinking_sec", 20).put("answer_sec", 90).put("can_skip", false)
                .put("upload_url", "/rest/interview/upload/A/2"));
        // A text question without a recording is not finished. After setFile, its round-tripped
        // copy is.
        assertFalse(q.finished());
        File recorded = tmp.newFile("raw.mp4");
        // setFile moves the file. The original path no longer exists, and getRecordFile names the
        // moved file.
        q.setFile(recorded);
        assertTrue(q.getRecordFile().exists()); // moved to a new .mp4 name beside it
        assertFalse(recorded.exists());

        QuestionItem back = roundTrip(q);
        assertEquals(2, back.sn());
        assertEquals("q2", back.getId());
        assertEquals("text", back.getType());
        assertEquals("Why us?", back.getQuestion());
        assertEquals(20, back.getThinkingSec());
        assertEquals(90, back.getAnswerSec());
        assertFalse(back.canSkip());
        assertEquals(q.getUploadUrl(), back.getUploadUrl());
        // The recording path survives the parcel, and so the copy counts as finished.
        assertEquals(q.getRecordFile(), back.getRecordFile());
        assertTrue(back.finished());

        // a video question: no upload URL and no recording, skippable
        q = roundTrip(new QuestionItem(new JSONObject().put("type", "video").put("can_skip", true)
                .put("video_url", "/files/v.mp4")));
        assertNull(q.getUploadUrl());
        assertNull(q.getRecordFile());
        // The relative video path resolves against the default host that resetHost restored.
        assertEquals("http://127.0.0.1:28731/files/v.mp4", q.getVideoUrl());
        // A video question needs no recording to count as finished.
        assertTrue(q.finished());
    }

    private static QuestionItem roundTrip(QuestionItem q) {
        Parcel p = Parcel.obtain();
        q.writeToParcel(p, 0);
        // Rewinds so CREATOR reads what writeToParcel wrote from the start. recycle then returns
        // the parcel to its pool.
        p.setDataPosition(0);
        QuestionItem back = QuestionItem.CREATOR.createFromParcel(p);
        p.recycle();
        return back;
    }
}
