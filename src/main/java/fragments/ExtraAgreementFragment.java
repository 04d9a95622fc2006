/*
 * Shows the extra agreement text taken from the job info in AppSettings and reports the user's
 * answer to the AgreementListener given at construction: the agree button sends true and the
 * disagree button sends false. Views are looked up by id through findCachedView, which fills
 * cachedViews on first use, and the cache is emptied when the view is destroyed. The text view
 * gets a scrolling movement method so long text scrolls inside its own bounds.
 */
package fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import model.JobContent;
import model.JobInfo;

import settings.AppSettings;

import ui.ViewIds;

/**
 * A fragment that handles user agreement or disagreement with an extra agreement.
 */
public final class ExtraAgreementFragment extends fragments.BaseFragment {
    /**
     * Single Factory built in the static initializer; create(listener) is the way to supply a
     * listener.
     */
    public static final Factory factory;
    /**
     * Views found by id, filled lazily by findCachedView and emptied by clearViews.
     */
    public Map<Integer, View> cachedViews;
    /**
     * May be null when the no-argument constructor was used; both click handlers check for that.
     */
    private final AgreementListener agreementListener;

    /**
     * Used when the system recreates the fragment; the listener is then null and clicks do nothing.
     */
    public ExtraAgreementFragment() {
        this(null);
    }

    /**
     * Constructs a new ExtraAgreementFragment.
     */
    public ExtraAgreementFragment(AgreementListener agreementListener) {
        this.cachedViews = new LinkedHashMap<>();
        this.agreementListener = agreementListener;
    }

    /**
     * Reports agreement as true; does nothing without a listener.
     */
    private static void onAgreeClicked(ExtraAgreementFragment extraAgreementFragment, View view) {
        AgreementListener agreementListener = extraAgreementFragment.agreementListener;
        if (agreementListener != null) {
            agreementListener.onAgreementChanged(true);
        }
    }

    /**
     * Reports disagreement as false; does nothing without a listener.
     */
    private static void onDisagreeClicked(ExtraAgreementFragment extraAgreementFragment, View view) {
        AgreementListener agreementListener = extraAgreementFragment.agreementListener;
        if (agreementListener != null) {
            agreementListener.onAgreementChanged(false);
        }
    }

    /**
     * Overrides the base version, so this fragment's own cache is cleared instead of viewsById.
     */
    @Override
    public void clearViews() {
        this.cachedViews.clear();
    }

    @Override
    public String getFragmentTag() {
        // BaseFragment.showFragment uses this as both the transaction tag and the back-stack name.
        return "extraAgreement";
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // The agreement text view is cast and used without a null check, so the layout must
        // contain it.
        int agreementTextId = ViewIds.agreementText;
        ((AppCompatTextView) this.findCachedView(agreementTextId)).setMovementMethod(new ScrollingMovementMethod());
        JobInfo jobInfo = AppSettings.getInstance().getJobInfo();
        // Any missing link in job info, content or agreement text leaves the text view with its
        // layout default.
        if (jobInfo != null) {
            JobContent content = jobInfo.getContent();
            if (content != null) {
                String text = content.getExtraAgreement();
                if (text != null) {
                    TextView textView = (AppCompatTextView) this.findCachedView(agreementTextId);
                    if (textView != null) {
                        textView.setText(text);
                    }
                }
            }
        }
        ExtraAgreementFragment fragment = this;
        ((AppCompatButton) this.findCachedView(ViewIds.agreeButton)).setOnClickListener(v -> ExtraAgreementFragment.onAgreeClicked(fragment, v));
        ((AppCompatButton) this.findCachedView(ViewIds.disagreeButton)).setOnClickListener(v -> ExtraAgreementFragment.onDisagreeClicked(fragment, v));
    }

    @Override
    protected int getLayoutId() {
        return com.briteria.interviewer.R.layout.fragment_extraagreement;
    }

    /**
     * Returns the cached view, or looks the id up in the current view and caches a non-null
     * result. Before the view exists, or for an id not in the layout, it returns null and caches
     * nothing, so a later call looks again.
     */
    public View findCachedView(int id) {
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(id);
        if (view == null && (view = this.getView()) != null && (view = view.findViewById(id)) != null) {
            map.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViews();
    }

    static {
        // Passing null selects the synthetic constructor, which only delegates to the private one.
        factory = new Factory(null);
    }

    /**
     * Listener for changes in agreement state.
     */
    public interface AgreementListener {
        /**
         * agreed is true for the agree button and false for the disagree button.
         */
        public void onAgreementChanged(boolean agreed);
    }

    /**
     * Factory for creating instances of ExtraAgreementFragment.
     */
    public static final class Factory {
        private Factory() {
            super();
        }

        /**
         * Exists so the static initializer can build the Factory despite the private constructor.
         */
        public /* synthetic */ Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final ExtraAgreementFragment create(AgreementListener agreementListener) {
            return new ExtraAgreementFragment(agreementListener);
        }
    }
}
