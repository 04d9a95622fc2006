/*
 * Runs the question screen of an interview. onCreateView builds an InterviewScreen presenter on
 * the root view and sets this fragment as its listener. The presenter calls back with video or
 * text questions, and each one is shown as a child fragment inside the layout_video overlay.
 * Closing that overlay pops the child back stack and asks the presenter for the next question,
 * unless AppSettings reports the interview busy. The interview data, the busy flag and progress
 * live in the shared AppSettings singleton, and InterviewEvent bus events arrive only between
 * onResume and onPause.
 */
package fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.dialog.DialogHelper;
import app.interview.InterviewListener;
import app.interview.InterviewScreen;

import com.briteria.interviewer.R;
import com.briteria.interviewer.response.item.ItemInfo;
import com.briteria.interviewer.response.item.QuestionItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.InterviewEvent;
import events.SerialEvent;

import model.DataItem;

import settings.AppSettings;

public final class QuestionFragment extends BaseFragment implements InterviewListener {

    private InterviewScreen presenter;

    /**
     * Maps view ids to views found under the root. It is emptied in onDestroyView, so lookups
     * after a new view is created do not return views of the old hierarchy.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public static final Factory FACTORY = new Factory();

    private final void bindData() {
        // Fills the header from the shared DataItem and calls presenter.start only after the
        // header views are filled. It needs the view to exist, because every lookup goes through
        // getView.
        DataItem item = AppSettings.shared().getDataItem();
        ItemInfo info = item.getInfo();

        Uri uri = Uri.parse(info.getImageUrl());
        ((SimpleDraweeView) getViewById(R.id.iv_content)).setImageURI(uri, getContext());

        ((TextView) getViewById(R.id.tv_title))
                .setText(info.getTitle());

        ((TextView) getViewById(R.id.tv_desc))
                .setText(info.getDescription());

        Uri avatarUri = Uri.parse(item.getAvatar().getUrl());
        Objects.requireNonNull((SimpleDraweeView) getViewById(R.id.iv_logo)).setImageURI(avatarUri, getContext());
        InterviewScreen presenter = this.presenter;
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * With isByUser true, stores the after-interview address under after_interview_url in the
     * private hrda_config preferences and then shows the finished dialog. A null address skips
     * only the saving, not the dialog. With false, both steps are skipped.
     */
    private final void finishInterview(boolean isByUser) {
        if (isByUser) {
            String url = AppSettings.shared().getDataItem().getAfterInterview().getUrl();
            if (url != null) {
                Context context = getContext();
                if (context != null) {
                    SharedPreferences sp = context.getSharedPreferences("hrda_config",
                            Context.MODE_PRIVATE);
                    if (sp != null) {
                        SharedPreferences.Editor edit = sp.edit();
                        if (edit != null) {
                            SharedPreferences.Editor putString = edit.putString("after_interview_url", url);
                            if (putString != null) {
                                putString.apply();
                            }
                        }
                    }
                }
            }

            DialogHelper dialogHelper = getDialogHelper();
            if (dialogHelper != null) {
                dialogHelper.showInterviewFinished();
            }
        }

        // Runs on both paths, so a cancelled interview also clears the callback and posts a
        // SerialEvent carrying isFinished.
        AppSettings.shared().setCallback(null);
        EventBus.getDefault().post(new SerialEvent(AppSettings.shared().isFinished()));
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so the fragment is registered on the bus at most
        // once at a time.
        InterviewEvent.Companion.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration follows super.onResume, so onEvent is delivered only while the fragment is
        // resumed.
        InterviewEvent.Companion.getBus().register(this);
    }

    @Override
    public void clearViews() {
        viewCache.clear();
    }

    @Override
    public String getFragmentTag() {
        return "question";
    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        // Scrolling movement lets long question and note text scroll inside their own views.
        // bindData runs after super, so getView already returns the inflated root.
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatTextView) getViewById(R.id.tv_question)).setMovementMethod(new ScrollingMovementMethod());
        ((AppCompatTextView) getViewById(R.id.tv_note)).setMovementMethod(new ScrollingMovementMethod());

        bindData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_question;
    }

    /**
     * The visible argument is not read. Every call tears down the presenter's view side and passes
     * true to the child under the record tag, if that child is a BaseFragment. For example,
     * onEvent passes false and the record child still receives true.
     */
    @Override
    public void onUserVisibilityChanged(boolean visible) {
        InterviewScreen presenter = this.presenter;
        if (presenter != null) {
            presenter.onDestroyView();
        }

        Fragment recordFragment = findFragmentByTag("record");
        BaseFragment baseFragment = recordFragment instanceof BaseFragment ? (BaseFragment) recordFragment : null;

        if (baseFragment != null) {
            baseFragment.onUserVisibilityChanged(true);
        }
    }

    // Looks a view up once and caches it by id
    public View getViewById(int id) {
        // Returns null before the view exists or when the id is absent. Misses are not cached, so
        // a later call searches again.
        View view = viewCache.get(id);

        if (view == null) {
            View root = getView();
            if (root != null) {
                view = root.findViewById(id);
                if (view != null) {
                    viewCache.put(id, view);
                }
            }
        }

        return view;
    }

    @Override
    public void onQuestionShown() {
        AppSettings.shared().markQuestionShown();
    }

    /**
     * The overlay is hidden and its child fragments are popped whether or not the interview is
     * busy. Only the advance to the next question is skipped when AppSettings reports busy.
     */
    public final void hideQuestionOverlay() {
        FrameLayout frameLayout = (FrameLayout) getViewById(R.id.layout_video);
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
        clearBackStack();
        if (AppSettings.shared().isBusy()) {
            return;
        }
        InterviewScreen presenter = this.presenter;
        if (presenter != null) {
            presenter.showNextQuestion();
        }
    }

    /**
     * Makes the overlay visible and brings it in front of its siblings, then places inside it a
     * VideoFragment built with the shared DataItem and this question.
     */
    @Override
    public void onVideoQuestion(QuestionItem questionItem) {
        ((FrameLayout) getViewById(R.id.layout_video)).setVisibility(View.VISIBLE);
        ((FrameLayout) getViewById(R.id.layout_video)).bringToFront();
        DataItem dataItem = AppSettings.shared().getDataItem();
        showFragment(this, 0, VideoFragment.FACTORY.create(dataItem, questionItem), 1, null);
    }

    /**
     * Shows a RecordFragment for the question. A stopped recording ends the interview as not by the
     * user, and a ready upload advances exactly like hideQuestionOverlay.
     */
    @Override
    public void onTextQuestion(QuestionItem questionItem) {
        ((FrameLayout) getViewById(R.id.layout_video)).setVisibility(View.VISIBLE);
        ((FrameLayout) getViewById(R.id.layout_video)).bringToFront();
        RecordFragment recordFragment = RecordFragment.Factory.create(questionItem);
        recordFragment.setRecordListener(new RecordFragment.Listener() {
            @Override
            public void onRecordStopped() {
                ((FrameLayout) getViewById(R.id.layout_video)).setVisibility(View.GONE);
                clearBackStack();
                // Passing false skips the saved address and the finished dialog, so only the
                // callback reset and the SerialEvent post run.
                finishInterview(false);
            }

            @Override
            public void onUploadReady() {
                ((FrameLayout) getViewById(R.id.layout_video)).setVisibility(View.GONE);
                clearBackStack();

                // Same busy check as hideQuestionOverlay: a busy interview leaves the overlay
                // closed without advancing.
                if (AppSettings.shared().isBusy()) {
                    return;
                }

                InterviewScreen presenter = QuestionFragment.this.presenter;
                if (presenter != null) {
                    presenter.showNextQuestion();
                }
            }
        });
        showFragment(this, 0, recordFragment, 1, null);
    }

    @Override
    public void onAllQuestionsFinished() {
        // The one caller in this class that passes true, so finishing all questions is the path
        // that saves the address and shows the dialog.
        finishInterview(true);
    }

    /**
     * Delivered on the main thread. Busy is set before the visibility call, so any overlay that
     * closes afterwards does not advance to another question.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(InterviewEvent interviewEvent) {
        AppSettings.shared().setBusy(true);
        onUserVisibilityChanged(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, but onCreateView still runs again and
        // replaces the presenter with one bound to the new root.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        Objects.requireNonNull(root);
        // The presenter is tied to this particular root, so a new one is made whenever the view
        // is. requireNonNull throws if the base class returns no view.
        this.presenter = new InterviewScreen(root);

        presenter.bindListeners();
        presenter.setListener(this);

        return root;
    }

    @Override
    public void onDestroy() {
        // The same teardown is also triggered from onUserVisibilityChanged, so a presenter may
        // receive it more than once.
        presenter.onDestroyView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    /**
     * Kept as the single FACTORY instance; the private constructor stops other classes from
     * creating more.
     */
    public static final class Factory {

        private Factory() {
        }

        public final QuestionFragment create() {
            return new QuestionFragment();
        }
    }
}
