package app.net;

import app.dialog.LogUtil;

import ja.i_2;

import java.io.IOException;

import p6.m_2;

import ua.e0_2;
import ua.f_2;

public final class UploadCallback implements f_2 {

    final m_2<Void> task;

    UploadCallback(m_2<Void> task) {
        this.task = task;
    }

    /**
     * Every response is logged and closed, then completes the task with null, whatever its status.
     * Only an IOException fails the task.
     */
    @Override
    public void a(ua.e_2 call, e0_2 response) {
        i_2.e(call, "call");
        i_2.e(response, "response");
        LogUtil companion = LogUtil.INSTANCE;
        companion.log("-----------------");
        companion.log("" + response);
        response.close();
        task.c(null);
    }

    @Override
    public void b(ua.e_2 call, IOException e) {
        i_2.e(call, "call");
        i_2.e(e, "e");
        LogUtil companion = LogUtil.INSTANCE;
        companion.log("-----------------");
        companion.log("" + e);
        task.b(e);
    }
}
