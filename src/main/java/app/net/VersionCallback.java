package app.net;

import ja.i_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import p6.m_2;

import ua.e0_2;
import ua.f0_2;
import ua.f_2;

public final class VersionCallback implements f_2 {

    final m_2<JSONObject> task;

    VersionCallback(m_2<JSONObject> task) {
        this.task = task;
    }

    @Override
    public void a(ua.e_2 call, e0_2 response) {
        i_2.e(call, "call");
        i_2.e(response, "response");

        // The status code is not checked. Any body that parses as JSON completes the task, and a
        // body that cannot be read or parsed fails it.
        f0_2 responseBody = response.b();
        i_2.c(responseBody);
        try {
            String body = responseBody.r();
            JSONObject object = new JSONObject(body);
            task.c(object);
        } catch (JSONException | IOException e) {
            task.b(e);
        }
    }

    @Override
    public void b(ua.e_2 call, IOException e) {
        i_2.e(call, "call");
        i_2.e(e, "e");
        task.b(e);
    }

}
