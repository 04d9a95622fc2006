package com.briteria.interviewer.request;

/**
 * Counts the answer clips handed over for upload (skipped clips are not counted). The upload
 * itself runs through InterviewApi.uploadRecording, so no Service is started.
 */
public final class RecordUploadIntentService {

    public static int total;

    private RecordUploadIntentService() {
    }
}
