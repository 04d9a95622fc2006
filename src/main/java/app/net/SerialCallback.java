package app.net;

import app.response.SerialDetailResponse;

import ja.i_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import p6.m_2;

import ua.e0_2;
import ua.f0_2;
import ua.f_2;

public final class SerialCallback implements f_2 {

    final m_2<SerialDetailResponse> task;

    SerialCallback(m_2<SerialDetailResponse> task) {
        this.task = task;
    }


    @Override
    public void a(ua.e_2 call, e0_2 response) {
        i_2.e(call, "call");
        i_2.e(response, "response");
        // The status code is not checked. Unreadable or non-JSON bodies are printed and fail the
        // task, and any JSON object is handed to SerialDetailResponse.
        try {
            f0_2 responseBody = response.b();
            i_2.c(responseBody);
            String body = responseBody.r();

            JSONObject object = new JSONObject(body);
            SerialDetailResponse serialDetail = new SerialDetailResponse(object);
            task.c(serialDetail);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            task.b(e);
        }

    }

    /**
     * Transport errors pass through unchanged as the task's failure.
     */
    @Override
    public void b(ua.e_2 call, IOException e) {
        i_2.e(call, "call");
        i_2.e(e, "e");
        task.b(e);
    }
}
