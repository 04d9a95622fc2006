package fragments;

import androidx.fragment.app.Fragment;

import com.briteria.interviewer.R;

import g5.r0_2;

import h4.a2_2;
import h4.c2_2;
import h4.c3_2;
import h4.d2_2;
import h4.e2_2;
import h4.l1_2;
import h4.p1_2;
import h4.y2_2;

import s5.m_2;

/**
 * Only f0 and i act; every other callback is passed unchanged to e2_2. Both acting paths close the
 * parent's overlay, which moves on unless the interview is busy.
 */
public final class PlayerEventListener implements d2_2.c_2 {

    /**
     * Holds the fragment strongly. The fragment's lazy holder keeps this one instance.
     */
    final VideoFragment fragment;

    PlayerEventListener(VideoFragment videoFragment) {
        this.fragment = videoFragment;
    }

    @Override
    public void A() {
        e2_2.r(this);
    }

    @Override
    public void C(d2_2.f_2 oldInfo, d2_2.f_2 newInfo, int value) {
        e2_2.p(this, oldInfo, newInfo, value);
    }

    @Override
    public void L(int value) {
        e2_2.j(this, value);
    }

    @Override
    public void M(boolean flag, int value) {
        e2_2.h(this, flag, value);
    }

    @Override
    public void Q(d2_2.b_2 commands) {
        e2_2.a(this, commands);
    }

    @Override
    public void T(p1_2 metadata) {
        e2_2.g(this, metadata);
    }

    @Override
    public void U(c3_2 tracks) {
        e2_2.v(this, tracks);
    }

    @Override
    public void V(r0_2 trackGroups, m_2 selections) {
        e2_2.u(this, trackGroups, selections);
    }

    @Override
    public void Y(boolean flag) {
        e2_2.s(this, flag);
    }

    @Override
    public void b(int value) {
        e2_2.q(this, value);
    }

    @Override
    public void b0(a2_2 error) {
        e2_2.m(this, error);
    }

    @Override
    public void c0(y2_2 timeline, int value) {
        e2_2.t(this, timeline, value);
    }

    @Override
    public void e(c2_2 parameters) {
        e2_2.i(this, parameters);
    }

    /**
     * On a playback error the user sees a snackbar, and the overlay is closed so the interview
     * does not stall on a video that won't play.
     */
    @Override
    public void f0(a2_2 error) {
        this.fragment.showSnackbar(R.string.text_play_failed);
        Fragment parentFragment = this.fragment.J();
        QuestionFragment questionFragment = null;
        if (parentFragment instanceof QuestionFragment) {
            questionFragment = (QuestionFragment) parentFragment;
        }

        if (questionFragment != null) {
            questionFragment.hideQuestionOverlay();
        }

    }

    @Override
    public void h(int value) {
        e2_2.k(this, value);
    }

    // Playback state 4 means the video has ended
    @Override
    public void i(boolean playWhenReady, int playbackState) {
        // Every other state is ignored. If the parent is not a QuestionFragment, the end of the
        // video changes nothing.
        if (playbackState == 4) {
            Fragment parentFragment = this.fragment.J();
            QuestionFragment questionFragment = null;
            if (parentFragment instanceof QuestionFragment) {
                questionFragment = (QuestionFragment) parentFragment;
            }
            if (questionFragment != null) {
                questionFragment.hideQuestionOverlay();
            }
        }

    }

    @Override
    public void k(boolean flag) {
        e2_2.e(this, flag);
    }

    @Override
    public void k0(boolean flag) {
        e2_2.d(this, flag);
    }

    @Override
    public void l(int value) {
        e2_2.o(this, value);
    }

    @Override
    public void u(d2_2 player, d2_2.d_2 events) {
        e2_2.b(this, player, events);
    }

    @Override
    public void v(boolean flag) {
        e2_2.c(this, flag);
    }

    @Override
    public void y(l1_2 mediaItem, int value) {
        e2_2.f(this, mediaItem, value);
    }
}
