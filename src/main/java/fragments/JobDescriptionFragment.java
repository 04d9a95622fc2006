/*
 * Job description screen: it fills a header image, title, subtitle, banner image and scrollable
 * description from the job info in AppSettings, and opens the terms-of-use, acceptable-use and
 * privacy pages through the DialogHelper. Continue is blocked until the agreement checkbox is
 * ticked. Then, when AppSettings requires an email, an email dialog loops until the input matches
 * the email pattern, saves it, and shows RemindSelfTestFragment in an overlay whose result becomes
 * onNext or onPrevious. The JobListener is set after construction, and onDestroyView clears it,
 * after which navigation callbacks do nothing.
 */
package fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.dialog.DialogHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briteria.interviewer.response.item.HeaderItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import dialog.Validators;

import model.JobInfo;

import settings.AppSettings;

import ui.ViewIds;

/**
 * The JobDescriptionFragment class represents the fragment for the job description screen in the application.
 * It handles the layout and functionality for displaying job description, terms and conditions, etc.
 */
public final class JobDescriptionFragment extends fragments.BaseFragment {
    /**
     * Single Factory built in the static initializer; create() takes no listener, so
     * setJobListener must be called separately.
     */
    public static final Factory factory;
    public Map<Integer, View> cachedViews;
    /**
     * Read at callback time, so it is null before setJobListener and after onDestroyView, and
     * every caller checks for null.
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
     * leads to the self-test reminder; otherwise the flow goes straight to the next step.
     */
    private static void onContinueClicked(JobDescriptionFragment fragment, View view) {
        // The checkbox state is read on each click rather than stored; with no DialogHelper an
        // unticked box gives no feedback.
        if (!((CheckBox) fragment.findCachedView(ViewIds.agreeCheckBox)).isChecked()) {
            DialogHelper dialogHelper = fragment.getDialogHelper();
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
     * A matching email leads to the self-test reminder rather than directly to onNext.
     */
    public static void onInputAccepted(JobDescriptionFragment fragment) {
        fragment.showSelfTestReminder();
    }

    /**
     * Opens the email dialog again, so a non-matching entry leads to a new prompt rather than to
     * the next step.
     */
    public static void onInputRejected(JobDescriptionFragment fragment) {
        fragment.validateAndSaveInput();
    }

    /**
     * Lets the anonymous RemindListener read the listener's current value when the reminder result
     * arrives.
     */
    public static JobListener getJobListener(JobDescriptionFragment fragment) {
        return fragment.jobListener;
    }

    /**
     * The clicked view is compared with each cached link view in turn, and the first match picks
     * the page. Example: a tap on the acceptable-use link fails the first comparison and matches
     * the second. A view matching none of them, or a missing DialogHelper, opens nothing.
     */
    private static void onLinkClicked(JobDescriptionFragment fragment, View view) {
        DialogHelper dialogHelper;
        String url;
        if (Intrinsics.areEqual(view, (TextView) fragment.findCachedView(ViewIds.termsOfUseLink))) {
            dialogHelper = fragment.getDialogHelper();
            if (dialogHelper == null) return;
            url = "https://policies.example/terms-of-use";
        } else if (Intrinsics.areEqual(view, (TextView) fragment.findCachedView(ViewIds.acceptableUseLink))) {
            dialogHelper = fragment.getDialogHelper();
            if (dialogHelper == null) return;
            url = "https://policies.example/acceptable-use-policy";
        } else {
            if (!Intrinsics.areEqual(view, (TextView) fragment.findCachedView(ViewIds.privacyPolicyLink))) return;
            dialogHelper = fragment.getDialogHelper();
            if (dialogHelper == null) return;
            url = "https://policies.example/privacy-policy";
        }
        // Only the page address differs between the three branches; the DialogHelper does the
        // display.
        dialogHelper.showWebPage(url);
    }

    /**
     * Job info, header, banner and content are used without null checks, so AppSettings must hold
     * complete job info before the view is created.
     */
    private void populateJobDetails() {
        JobInfo jobInfo = AppSettings.getInstance().getJobInfo();
        HeaderItem header = jobInfo.getHeader();
        // Uri.parse turns the header image URL into the Uri that SimpleDraweeView loads.
        Uri uri = Uri.parse(header.getImageUrl());
        ((SimpleDraweeView) this.findCachedView(ViewIds.headerImage)).setImageURI(uri, this.getContext());
        ((TextView) this.findCachedView(ViewIds.headerTitle)).setText(header.getTitle());
        ((TextView) this.findCachedView(ViewIds.headerSubtitle)).setText(header.getSubtitle());
        Uri bannerUri = Uri.parse(jobInfo.getBanner().getImageUrl());
        ((SimpleDraweeView) this.findCachedView(ViewIds.bannerImage)).setImageURI(bannerUri, this.getContext());
        ((AppCompatTextView) this.findCachedView(ViewIds.descriptionText)).setText(jobInfo.getContent().getDescription());
    }

    /**
     * Shows the self-test reminder as a child fragment and maps its result to navigation: accepted
     * calls onNext and declined calls onPrevious.
     */
    private void showSelfTestReminder() {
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
        ((FrameLayout) this.findCachedView(ViewIds.overlayContainer)).setVisibility(View.VISIBLE);
        RemindSelfTestFragment remindSelfTestFragment = RemindSelfTestFragment.FACTORY.create();
        remindSelfTestFragment.setRemindListener(remindListener);
        // Bit 0 of the flags is set, so container 0 is replaced by fragment_container, and the
        // marker must be null to avoid the exception.
        BaseFragment.showFragment(this, 0, remindSelfTestFragment, 1, null);
    }

    /**
     * Opens the email dialog only when a DialogHelper exists; otherwise Continue does nothing on
     * this path.
     */
    private void validateAndSaveInput() {
        DialogHelper dialogHelper = this.getDialogHelper();
        if (dialogHelper != null) {
            // Saves a matching input and moves on; otherwise asks again.
            final class EmailInputCallback extends Lambda implements Function2 {
                EmailInputCallback() {
                    // Arity 2 matches the dialog and the input passed by showEmailInput.
                    super(2);
                }

                public final void run(MaterialDialog dialog, CharSequence input) {
                    Intrinsics.checkNotNullParameter(input, "input");
                    // find() succeeds when any part of the input matches the pattern, unless the
                    // pattern itself is anchored.
                    if (Validators.INSTANCE.getEmailPattern().matcher(input).find()) {
                        // The email is saved before the reminder is shown, so it is stored even if
                        // the user then declines.
                        AppSettings.getInstance().setEmail(input.toString());
                        JobDescriptionFragment.onInputAccepted(JobDescriptionFragment.this);
                        return;
                    }
                    JobDescriptionFragment.onInputRejected(JobDescriptionFragment.this);
                }

                @Override
                public Object invoke(Object dialog, Object input) {
                    // Kotlin function types must return a value, so Unit is returned after run.
                    this.run((MaterialDialog) dialog, (CharSequence) input);
                    return Unit.INSTANCE;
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
        // Used by BaseFragment.showFragment as both tag and back-stack name.
        return "jobs";
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        ((AppCompatTextView) this.findCachedView(ViewIds.descriptionText)).setMovementMethod(new ScrollingMovementMethod());
        JobDescriptionFragment fragment = this;
        // A single listener serves all three links; onLinkClicked tells them apart by the clicked
        // view.
        View.OnClickListener onClickListener = v -> JobDescriptionFragment.onLinkClicked(fragment, v);
        ((TextView) fragment.findCachedView(ViewIds.termsOfUseLink)).setOnClickListener(onClickListener);
        ((TextView) fragment.findCachedView(ViewIds.acceptableUseLink)).setOnClickListener(onClickListener);
        ((TextView) fragment.findCachedView(ViewIds.privacyPolicyLink)).setOnClickListener(onClickListener);
        fragment.findCachedView(ViewIds.continueButton).setOnClickListener(v -> JobDescriptionFragment.onContinueClicked(fragment, v));
        // Runs after the listeners are set and fails if the job info is incomplete.
        this.populateJobDetails();
    }

    @Override
    protected int getLayoutId() {
        return com.briteria.interviewer.R.layout.fragment_jobdescription;
    }

    /**
     * Returns the cached view or finds and caches it; returns null without caching when there is
     * no view yet or the id is absent.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(id);
        if (view == null && (view = this.getView()) != null && (view = view.findViewById(id)) != null) {
            map.put(id, view);
        }
        return view;
    }

    public final void setJobListener(JobListener jobListener) {
        // Rejects null; onDestroyView is what sets the field back to null.
        Intrinsics.checkNotNullParameter(jobListener, "listener");
        this.jobListener = jobListener;
    }

    @Override
    public void onDestroyView() {
        DialogHelper dialogHelper = this.getDialogHelper();
        if (dialogHelper != null) {
            // Closes the email and policy dialogs so their callbacks cannot run against a
            // destroyed view.
            dialogHelper.dismissDialogs();
        }
        // Cleared before the view goes away, so a reminder result arriving later triggers no
        // navigation.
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
     * Factory for creating instances of JobDescriptionFragment.
     */
    public static final class Factory {
        private Factory() {
            super();
        }

        public /* synthetic */ Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns a fragment without a listener; callers must follow with setJobListener.
         */
        public final JobDescriptionFragment create() {
            return new JobDescriptionFragment();
        }
    }
}
