/*
 * Relays a VideoFragment player's failures and end of playback to the QuestionFragment hosting
 * that fragment, so the interview leaves the video overlay in both cases.
 */
package fragments;

import androidx.fragment.app.Fragment;

import com.briteria.interviewer.R;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * Only onPlayerError and onPlayerStateChanged act; every other callback keeps Player.Listener's
 * default. Both acting paths close the parent's overlay, which moves on unless the interview is busy.
 */
public final class PlayerEventListener implements Player.Listener {

    /**
     * The video fragment that owns the player; its parent is looked up again on each event rather
     * than stored.
     */
    final VideoFragment fragment;

    PlayerEventListener(VideoFragment videoFragment) {
        this.fragment = videoFragment;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // The snackbar is shown first. When the parent is not a QuestionFragment, it is the only
        // effect of the error.
        this.fragment.showSnackbar(R.string.text_play_failed);
        Fragment parentFragment = this.fragment.getParentFragment();
        QuestionFragment questionFragment = null;
        if (parentFragment instanceof QuestionFragment) {
            questionFragment = (QuestionFragment) parentFragment;
        }

        if (questionFragment != null) {
            questionFragment.hideQuestionOverlay();
        }

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Idle, buffering and ready states are ignored, and playWhenReady is not read.
        if (playbackState == Player.STATE_ENDED) {
            Fragment parentFragment = this.fragment.getParentFragment();
            QuestionFragment questionFragment = null;
            if (parentFragment instanceof QuestionFragment) {
                questionFragment = (QuestionFragment) parentFragment;
            }
            if (questionFragment != null) {
                questionFragment.hideQuestionOverlay();
            }
        }

    }
}
