/*
 * Plays a question's video with ExoPlayer over a header of interview and question details. Above
 * SDK 23 the player is built in onStart and released in onStop; at or below 23 this happens in
 * onResume and onPause. Each release saves the position, the media item and the play state, and
 * the next build seeks back to them. Player errors, the end of playback and the skip button all
 * hand control to the parent QuestionFragment's hideQuestionOverlay. A video question that cannot
 * be skipped blocks back presses.
 */
package fragments;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.briteria.interviewer.R;
import com.briteria.interviewer.response.item.ItemInfo;
import com.briteria.interviewer.response.item.QuestionItem;
import com.briteria.interviewer.view.TopicCircle;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import model.DataItem;

public final class VideoFragment extends BaseFragment {

    /**
     * Null when the fragment is built through the no-argument constructor; onViewCreated then
     * leaves the header views unset.
     */
    private final DataItem dataItem;

    /**
     * Null under the no-argument constructor. In that case no video is loaded, the skip button is
     * hidden and back presses are not blocked.
     */
    private final QuestionItem questionItem;

    /**
     * Starts true and is overwritten on each release with the player's own setting, so a paused
     * video stays paused when rebuilt.
     */
    private boolean playWhenReady = true;

    /**
     * Null before the first build and after each release; initializePlayer creates a player only
     * when this is null.
     */
    private SimpleExoPlayer player;

    /**
     * resumePosition and resumeWindow are zero until the first release, so the first build seeks
     * to position 0 of media item 0.
     */
    private long resumePosition;

    private int resumeWindow;

    /**
     * Lazy so that every add and remove uses the same PlayerEventListener instance; removeListener
     * only matches the object that was added.
     */
    private final Lazy<PlayerEventListener> playerListener;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final Factory FACTORY = new Factory();

    /**
     * Public no-argument constructor that lets the framework recreate the fragment; it carries no
     * data.
     */
    public VideoFragment() {
        this(null, null);
    }

    public VideoFragment(DataItem dataItem, QuestionItem questionItem) {
        this.dataItem = dataItem;
        this.questionItem = questionItem;
        this.playWhenReady = true;
        // The player listener is created lazily on first use
        this.playerListener = LazyKt.lazy(new Function0<PlayerEventListener>() {
            @Override
            public PlayerEventListener invoke() {
                return new PlayerEventListener(VideoFragment.this);
            }
        });
    }

    private final MediaSource createMediaSource(Uri uri) {
        // Streams the address over HTTP as one progressive file, with a user agent built from the
        // app name. requireContext throws if the fragment is detached.
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(requireContext(), getResources().getString(R.string.app_name)));
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    private final Player.Listener getPlayerListener() {
        return this.playerListener.getValue();
    }

    /**
     * Applied on every onResume call, because the flags set here can be lost while the fragment is not
     * shown. If the view is not found, nothing is applied.
     */
    @SuppressLint("InlinedApi")
    private final void hideSystemUi() {
        PlayerView playerView = (PlayerView) getViewById(R.id.video_view);

        if (playerView != null) {
            // Hides the status and navigation bars in sticky immersive mode. The layout flags keep
            // content laid out as if the bars were hidden, so it does not jump.
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

    }

    /**
     * Every call attaches the player to the view, but a player is built only when the field is
     * null; a live player is reused.
     */
    private final void initializePlayer() {
        if (this.player == null) {
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(requireContext());
            // Caps track selection at standard-definition video size.
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
            this.player = new SimpleExoPlayer.Builder(requireContext()).setTrackSelector(trackSelector).build();
        }

        PlayerView playerView = (PlayerView) getViewById(R.id.video_view);

        if (playerView != null) {
            playerView.setPlayer(this.player);
        }

        QuestionItem questionItem = this.questionItem;
        String videoUrl = null;
        if (questionItem != null) {
            String questionVideoUrl = questionItem.getVideoUrl();
            // A blank address is treated like a missing one.
            if (questionVideoUrl != null && !StringsKt.isBlank(questionVideoUrl)) {
                videoUrl = questionVideoUrl;
            }
        }
        // Without a video address the player stays empty.
        if (videoUrl == null) {
            return;
        }
        Uri uri = Uri.parse(videoUrl);
        MediaSource mediaSource = createMediaSource(uri);
        SimpleExoPlayer player = this.player;
        if (player != null) {
            // The order is: restore the play state and seek position, attach the listener, set the
            // source with resetPosition false so the seek is kept, then prepare. For example, a
            // player released while paused at 12000 ms of item 0 is rebuilt, seeks to 12000 and
            // stays paused.
            player.setPlayWhenReady(this.playWhenReady);
        }
        SimpleExoPlayer player2 = this.player;
        if (player2 != null) {
            player2.seekTo(this.resumeWindow, this.resumePosition);
        }
        SimpleExoPlayer player3 = this.player;
        if (player3 != null) {
            player3.addListener(getPlayerListener());
        }
        SimpleExoPlayer player4 = this.player;
        if (player4 != null) {
            player4.setMediaSource(mediaSource, false);
        }
        SimpleExoPlayer player5 = this.player;
        if (player5 != null) {
            player5.prepare();
        }
    }

    /**
     * Same exit as a finished or failed video. Nothing happens when the parent is not a
     * QuestionFragment.
     */
    private static final void onSkipClicked(VideoFragment videoFragment,
                                            View view) {
        Fragment parentFragment = videoFragment.getParentFragment();

        QuestionFragment questionFragment = null;

        if (parentFragment instanceof QuestionFragment) {
            questionFragment = (QuestionFragment) parentFragment;
        }
        if (questionFragment != null) {
            questionFragment.hideQuestionOverlay();
        }

    }

    // Saves the playback state so the player can be rebuilt later
    private final void releasePlayer() {
        if (this.player != null) {
            this.resumePosition = this.player == null ? 0L : this.player.getCurrentPosition();
            SimpleExoPlayer basePlayer = this.player;
            this.resumeWindow = basePlayer == null ? 0 : basePlayer.getCurrentMediaItemIndex();
            SimpleExoPlayer exoPlayer = this.player;
            this.playWhenReady = exoPlayer == null ? true : exoPlayer.getPlayWhenReady();

            // The listener is detached before release and the field is nulled afterwards, so the
            // next initializePlayer builds and listens to a fresh player.
            SimpleExoPlayer player = this.player;
            if (player != null) {
                player.removeListener(getPlayerListener());
            }

            SimpleExoPlayer player2 = this.player;
            if (player2 != null) {
                player2.release();
            }

            this.player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Release and build use the same split at 23: at or below it they happen here and in onResume,
        // above it in onStop and onStart.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // At or below 23, every resume rebuilds the player. Above 23 it is built only when none
        // exists, so the one made in onStart is not set up twice.
        if (Util.SDK_INT <= 23 || this.player == null) {
            initializePlayer();
        }
    }

    @Override
    public void clearViews() {
        viewCache.clear();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above the threshold the player is built here and released in onStop.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public String getFragmentTag() {
        return "VideoFragment";
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches onStart, so above 23 the player is released while the fragment is stopped rather
        // than merely paused.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The skip button is only visible for questions that may be skipped
        Button button = (Button) getViewById(R.id.btn_skip);
        if (button != null) {
            QuestionItem questionItem = this.questionItem;
            // A null question or canSkip false hides the button with INVISIBLE, so it keeps its
            // space in the layout.
            button.setVisibility(questionItem != null && questionItem.canSkip() ? View.VISIBLE : View.INVISIBLE);
            // The listener is attached even when the button is invisible; an invisible view
            // receives no taps.
            button.setOnClickListener(v -> onSkipClicked(this, v));
        }

        DataItem dataItem = this.dataItem;
        if (dataItem != null) {
            ItemInfo info = dataItem.getInfo();
            // Fills the same header fields as the parent question screen, skipping any view that
            // is missing.
            Uri uri = Uri.parse(info.getImageUrl());
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) getViewById(R.id.iv_content);
            if (simpleDraweeView != null) {
                simpleDraweeView.setImageURI(uri, getContext());
            }

            TextView textView = (TextView) getViewById(R.id.tv_title);
            if (textView != null) {
                textView.setText(info.getTitle());
            }

            TextView descriptionView = (TextView) getViewById(R.id.tv_desc);
            if (descriptionView != null) {
                descriptionView.setText(info.getDescription());
            }

            Uri avatarUri = Uri.parse(dataItem.getAvatar().getUrl());
            SimpleDraweeView avatarView = (SimpleDraweeView) getViewById(R.id.iv_logo);

            if (avatarView != null) {
                avatarView.setImageURI(avatarUri, getContext());
            }
        }

        QuestionItem questionItem = this.questionItem;
        // Question details: the topic circle shows the sn value, and the question and note texts
        // fill their views.
        if (questionItem != null) {
            ((TopicCircle) getViewById(R.id.tc_topic))
                    .setText(String.valueOf(questionItem.sn()));

            AppCompatTextView appCompatTextView = (AppCompatTextView) getViewById(R.id.tv_question);
            if (appCompatTextView != null) {
                appCompatTextView.setText(questionItem.getQuestion());
            }

            AppCompatTextView noteView = (AppCompatTextView) getViewById(R.id.tv_note);
            if (noteView != null) {
                noteView.setText(questionItem.getNote());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video;
    }

    // Looks a view up once and caches it by id
    public View getViewById(int id) {
        View view = this.viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    this.viewCache.put(id, view);
                }
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back navigation is blocked while a video question that cannot be skipped is shown
        QuestionItem questionItem = this.questionItem;
        // Objects.equals makes a null question or a null type simply not match.
        if (Objects.equals(questionItem == null ? null : questionItem.getType(), "video")) {
            if (!this.questionItem.canSkip()) {
                // Registered with this fragment as lifecycle owner, so the callback acts only
                // while the fragment is at least started and is dropped once it is destroyed.
                requireActivity().getOnBackPressedDispatcher().addCallback(this, new BackBlockCallback());
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are cleared after super, so the cache never holds views of a destroyed hierarchy.
        clearViews();
    }

    public static final class Factory {

        private Factory() {
        }

        /**
         * Passes both items to the two-argument constructor; either one may be null.
         */
        public final VideoFragment create(DataItem dataItem, QuestionItem questionItem) {
            return new VideoFragment(dataItem, questionItem);
        }
    }

}
