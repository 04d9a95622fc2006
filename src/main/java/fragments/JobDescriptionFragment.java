package fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briteria.interviewer.response.item.HeaderItem;

import app.dialog.DialogHelper;
import dialog.Validators;

import ia.p_2;

import ja.i_2;
import ja.j_2;

import java.util.LinkedHashMap;
import java.util.Map;

import model.JobInfo;

import settings.AppSettings;

import ui.ViewIds;

import y0.c_2;

/**
 * The JobDescriptionFragment class represents the fragment for the job description screen in the application.
 * It handles the layout and functionality for displaying job description, terms and conditions, etc.
 */
public final class JobDescriptionFragment extends fragments.BaseFragment {
    public static final Factory factory;
    public Map<Integer, View> cachedViews;
    /**
     * Cleared in onDestroyView, so every use checks for null and a recreated view needs
     * setJobListener again.
     */
    private JobListener jobListener;

    static {
        factory = new Factory(null);
    }

    /**
     * Constructs a new JobDescriptionFragment.
     */
    public JobDescriptionFragment() {
        this.cachedViews = new LinkedHashMap<>();
    }

    /**
     * Continue requires the checkbox. After that, an email prompt appears when one is required and
     * leads to the permission step; otherwise the flow goes straight to the next step.
     */
    private static void onContinueClicked(JobDescriptionFragment fragment, View view) {
        i_2.e(fragment, "this$0");
        if (!((CheckBox) fragment.findCachedView(ViewIds.agreeCheckBox)).isChecked()) {
            DialogHelper dialogHelper = fragment.getListener();
            if (dialogHelper != null) {
                dialogHelper.showNeedAgreePolicy();
            }
        } else if (AppSettings.getInstance().isEmailRequired()) {
            fragment.validateAndSaveInput();
        } else {
            JobListener jobListener = fragment.jobListener;
            if (jobListener != null) {
                jobListener.onNext();
            }
        }
    }

    /**
     * A matching email leads to the permission step rather than directly to onNext.
     */
    public static void onInputAccepted(JobDescriptionFragment fragment) {
        fragment.showPermissionStep();
    }

    /**
     * A rejected email reopens the prompt; there is no retry limit.
     */
    public static void onInputRejected(JobDescriptionFragment fragment) {
        fragment.validateAndSaveInput();
    }

    public static JobListener getJobListener(JobDescriptionFragment fragment) {
        return fragment.jobListener;
    }

    /**
     * The clicked view is matched against each link view; any other view or a missing DialogHelper
     * does nothing.
     */
    private static void onLinkClicked(JobDescriptionFragment fragment, View view) {
        i_2.e(fragment, "this$0");
        DialogHelper dialogHelper;
        String url;
        if (i_2.a(view, (TextView) fragment.findCachedView(ViewIds.termsOfUseLink))) {
            dialogHelper = fragment.getListener();
            if (dialogHelper == null) return;
            url = "https://policies.example/terms-of-use";
        } else if (i_2.a(view, (TextView) fragment.findCachedView(ViewIds.acceptableUseLink))) {
            dialogHelper = fragment.getListener();
            if (dialogHelper == null) return;
            url = "https://policies.example/acceptable-use-policy";
        } else {
            if (!i_2.a(view, (TextView) fragment.findCachedView(ViewIds.privacyPolicyLink))) return;
            dialogHelper = fragment.getListener();
            if (dialogHelper == null) return;
            url = "https://policies.example/privacy-policy";
        }
        dialogHelper.showWebPage(url);
    }

    /**
     * Requires job info with a header, a banner and content. If any of them is null, this throws
     * while onViewCreated runs.
     */
    private void populateJobDetails() {
        JobInfo jobInfo = AppSettings.getInstance().getJobInfo();
        HeaderItem header = jobInfo.getHeader();
        Uri uri = Uri.parse(header.getImageUrl());
        ((SimpleDraweeView) this.findCachedView(ViewIds.headerImage)).setImageURI(uri, this.getContext());
        ((TextView) this.findCachedView(ViewIds.headerTitle)).setText(header.getTitle());
        ((TextView) this.findCachedView(ViewIds.headerSubtitle)).setText(header.getSubtitle());
        Uri uri2 = Uri.parse(jobInfo.getBanner().getImageUrl());
        ((SimpleDraweeView) this.findCachedView(ViewIds.bannerImage)).setImageURI(uri2, this.getContext());
        ((AppCompatTextView) this.findCachedView(ViewIds.descriptionText)).setText(jobInfo.getContent().getDescription());
    }

    /**
     * Accepting the reminder moves to the next step and declining moves to the previous one. The
     * listener is read at result time, so after onDestroyView neither happens unless
     * setJobListener is called again.
     */
    private void showPermissionStep() {
        RemindSelfTestFragment.RemindListener remindListener = new RemindSelfTestFragment.RemindListener() {
            @Override
            public void onRemindResult(boolean accepted) {
                JobListener jobListener;
                if (accepted) {
                    jobListener = JobDescriptionFragment.getJobListener(JobDescriptionFragment.this);
                    if (jobListener != null) {
                        jobListener.onNext();
                    }
                } else {
                    jobListener = JobDescriptionFragment.getJobListener(JobDescriptionFragment.this);
                    if (jobListener != null) {
                        jobListener.onPrevious();
                    }
                }
            }
        };
        ((FrameLayout) this.findCachedView(ViewIds.overlayContainer)).setVisibility(0);
        RemindSelfTestFragment remindSelfTestFragment = RemindSelfTestFragment.FACTORY.create();
        // Set before the fragment is shown, so its result has a receiver from the start.
        remindSelfTestFragment.setListener(remindListener);
        // Flag 1 replaces the 0 container id with fragment_container on this fragment's child
        // manager.
        BaseFragment.showFragment(this, 0, remindSelfTestFragment, 1, null);
    }

    /**
     * Without a DialogHelper no prompt is shown and the click has no effect.
     */
    private void validateAndSaveInput() {
        DialogHelper dialogHelper = this.getListener();
        if (dialogHelper != null) {
            // Saves a matching input and moves on; otherwise asks again.
            final class EmailInputCallback extends j_2 implements p_2 {
                EmailInputCallback() {
                    super(2);
                }

                public final void run(c_2 dialog, CharSequence input) {
                    i_2.e(dialog, "$noName_0");
                    i_2.e(input, "input");
                    // find accepts input that contains a match anywhere, unless the pattern itself
                    // is anchored.
                    if (Validators.INSTANCE.getEmailPattern().matcher(input).find()) {
                        AppSettings.getInstance().setEmail(input.toString());
                        JobDescriptionFragment.onInputAccepted(JobDescriptionFragment.this);
                        return;
                    }
                    JobDescriptionFragment.onInputRejected(JobDescriptionFragment.this);
                }

                @Override
                public Object h(Object dialog, Object input) {
                    this.run((c_2) dialog, (CharSequence) input);
                    return x9.u_2.a;
                }
            }
            dialogHelper.showEmailInput(new EmailInputCallback());
        }
    }

    @Override
    public void clearViews() {
        this.cachedViews.clear();
    }

    @Override
    public String getFragmentTag() {
        return "jobs";
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        i_2.e(view, "view");
        super.onViewCreated(view, bundle);
        ((AppCompatTextView) this.findCachedView(ViewIds.descriptionText)).setMovementMethod(new ScrollingMovementMethod());
        JobDescriptionFragment fragment = this;
        View.OnClickListener onClickListener = view2 -> JobDescriptionFragment.onLinkClicked(fragment, view2);
        ((TextView) fragment.findCachedView(ViewIds.termsOfUseLink)).setOnClickListener(onClickListener);
        ((TextView) fragment.findCachedView(ViewIds.acceptableUseLink)).setOnClickListener(onClickListener);
        ((TextView) fragment.findCachedView(ViewIds.privacyPolicyLink)).setOnClickListener(onClickListener);
        fragment.findCachedView(ViewIds.continueButton).setOnClickListener(view3 -> JobDescriptionFragment.onContinueClicked(fragment, view3));
        this.populateJobDetails();
    }

    @Override
    protected int getLayoutId() {
        return com.briteria.interviewer.R.layout.fragment_jobdescription;
    }

    public View findCachedView(int n) {
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(n);
        if (view == null && (view = this.getView()) != null && (view = view.findViewById(n)) != null) {
            map.put(n, view);
        }
        return view;
    }

    public final void setJobListener(JobListener jobListener) {
        i_2.e(jobListener, "listener");
        this.jobListener = jobListener;
    }

    @Override
    public void onDestroyView() {
        // Open dialogs are dismissed and jobListener is dropped before teardown, so a late email
        // or reminder result cannot navigate.
        DialogHelper dialogHelper = this.getListener();
        if (dialogHelper != null) {
            dialogHelper.dismissDialogs();
        }
        this.jobListener = null;
        super.onDestroyView();
        this.clearViews();
    }

    /**
     * Listener for moving to the previous or the next step.
     */
    public interface JobListener {
        public void onPrevious();

        public void onNext();
    }

    /**
     * A companion object for creating instances of JobDescriptionFragment.
     */
    public static final class Factory {
        private Factory() {
            super();
        }

        public /* synthetic */ Factory(ja.g_2 marker) {
            this();
        }

        public final JobDescriptionFragment create() {
            return new JobDescriptionFragment();
        }
    }
}
