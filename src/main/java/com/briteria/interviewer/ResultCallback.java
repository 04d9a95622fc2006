package com.briteria.interviewer;

import app.dialog.DialogHelper;

import fragments.MaskCheckFragment;
import fragments.QuestionFragment;

public final class ResultCallback implements MaskCheckFragment.ResultListener {
    final MainActivity activity;

        ResultCallback(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * A passed check moves on to the question screen.
         */
        public void onConfirmed() {
            activity.showFragment(QuestionFragment.FACTORY.create());
        }

        public void onFailed() {
            // The dialog helper is null until MainActivity.onCreate runs, so the error dialog is
            // skipped in that case.
            DialogHelper dialogHelper = MainActivity.getDialogHelper(activity);
            if (dialogHelper != null) {
                dialogHelper.showCameraError();
            }
            // After a failure the user is returned to serial input.
            activity.showFragment(MainActivity.serialFragmentOf(activity));
        }
    }
