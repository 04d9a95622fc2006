package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.briteria.interviewer.App;
import com.briteria.interviewer.response.item.QuestionItem;

import java.util.List;

import model.DataItem;
import model.Interview;
import model.JobInfo;

import models.SerialData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings. The serial, the email and the interview payload saved by saveInfo are kept
 * in the app's SharedPreferences; everything about the interview is read from that payload. The
 * interview state flags live as long as the process, and a new payload starts them afresh.
 */
public final class AppSettings {
    private static final String PREFS = "interviewer_settings";
    private static final String KEY_SERIAL = "serial";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_INFO = "serial_data";

    private static AppSettings instance;

    /** The payload as last parsed, and the stored text it was parsed from. */
    private String loadedText;
    private SerialData loaded;

    private boolean started;
    private boolean busy;
    private int questionsShown;
    private boolean recording;
    private boolean paused;
    private boolean flag;
    private boolean resetRequested;
    private boolean serialSubmitted;
    private Object callback;

    private AppSettings() {
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public static AppSettings shared() {
        return getInstance();
    }

    private SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- serial and email

    public void saveSerial(String serial) {
        prefs().edit().putString(KEY_SERIAL, serial).apply();
    }

    public String getSerialCode() {
        String serial = prefs().getString(KEY_SERIAL, null);
        return serial == null ? "" : serial;
    }

    public String getSavedSerial() {
        return getSerialCode();
    }

    public boolean hasSerial() {
        return !TextUtils.isEmpty(getSerialCode());
    }

    public void setEmail(String email) {
        prefs().edit().putString(KEY_EMAIL, email).apply();
    }

    public String getEmail() {
        return prefs().getString(KEY_EMAIL, null);
    }

    // ---- the interview payload

    /** Stores the payload (null clears it) and starts a fresh interview state. */
    public synchronized void saveInfo(SerialData data) {
        String text = data == null ? null : data.getJson().toString();
        prefs().edit().putString(KEY_INFO, text).apply();
        loadedText = text;
        loaded = data;
        started = false;
        busy = false;
        questionsShown = 0;
        recording = false;
    }

    private synchronized SerialData data() {
        String text = prefs().getString(KEY_INFO, null);
        if (!TextUtils.equals(text, loadedText)) {
            loadedText = text;
            try {
                loaded = text == null ? null : new SerialData(new JSONObject(text));
            } catch (JSONException e) {
                loaded = null;
            }
        }
        return loaded;
    }

    public JobInfo getJobInfo() {
        SerialData data = data();
        return data == null ? null : data.getJobInfo();
    }

    public DataItem getDataItem() {
        SerialData data = data();
        return data == null ? null : data.getDataItem();
    }

    /** Never null: without a payload, an interview with no details and no questions. */
    public Interview getInterview() {
        SerialData data = data();
        return data == null ? new Interview(new JSONObject()) : data.getInterview();
    }

    public List<QuestionItem> getQuestions() {
        return getInterview().getQuestions();
    }

    public boolean isEmailRequired() {
        SerialData data = data();
        return data != null && data.isEmailRequired();
    }

    public boolean isSerialRequired() {
        SerialData data = data();
        return data != null && data.isSerialRequired();
    }

    public boolean canExit() {
        SerialData data = data();
        return data == null || data.canExit();
    }

    /** Back is allowed unless an interview is running whose payload forbids it. */
    public boolean isBackAllowed() {
        SerialData data = data();
        return !isInterviewing() || data == null || data.isBackAllowed();
    }

    // ---- the interview state

    public boolean isStarted() {
        return started;
    }

    public void startInterview() {
        started = true;
    }

    /** An interview was started and not all of its questions have been shown yet. */
    public boolean isInterviewing() {
        return started && !isFinished();
    }

    public boolean hasActiveSession() {
        return isInterviewing();
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void markQuestionShown() {
        questionsShown++;
    }

    /** Every question of the payload has been shown. */
    public boolean isFinished() {
        List<QuestionItem> questions = getQuestions();
        return questions != null && questionsShown >= questions.size();
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setResetRequested(boolean resetRequested) {
        this.resetRequested = resetRequested;
    }

    public void setSerialSubmitted(boolean serialSubmitted) {
        this.serialSubmitted = serialSubmitted;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }
}
