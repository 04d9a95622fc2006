/*
 * Base for the app's screens: each subclass supplies a layout id and a tag, and this class
 * inflates that layout, creates a DialogHelper from the context in onCreate, and manages child
 * fragments through the child fragment manager. Child fragments are added under their own tag,
 * which is also their back-stack name, so findFragmentByTag and the back stack use the same key.
 * showSnackbar closes open dialogs and any earlier snackbar before showing a new one, and
 * onDestroyView drops cached views through clearViews, which subclasses override.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.DialogHelper;

import com.google.android.material.snackbar.Snackbar;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * The BaseFragment class is an abstract Fragment class that serves as a base for other fragments in
 * the application. It provides common functionalities and layout handling mechanisms.
 */
public abstract class BaseFragment extends Fragment {
    private DialogHelper dialogHelper;
    /**
     * Cache of views looked up by id; emptied through clearViews when the view is destroyed,
     * unless a subclass overrides clearViews.
     */
    public Map<Integer, View> viewsById = new LinkedHashMap<>();
    /**
     * The last snackbar shown, kept so the next showSnackbar call can dismiss it first.
     */
    private Snackbar snackbar;

    // Bit 0 of default_params selects the default fragment container.
    public static void showFragment(BaseFragment host, int containerId, BaseFragment baseFragment, int default_params, Object marker) {
        // A non-null marker always fails, so callers pass null.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showFragment");
        }
        // Example: JobDescriptionFragment passes containerId 0 with default_params 1, so 0 is
        // replaced and the child goes into fragment_container.
        if ((default_params & 1) != 0) {
            containerId = com.briteria.interviewer.R.id.fragment_container;
        }
        host.showFragment(containerId, baseFragment);
    }

    public void clearViews() {
        this.viewsById.clear();
    }

    /**
     * Searches only this fragment's child fragments, so it finds children added by showFragment
     * and returns null for any other tag.
     */
    protected final androidx.fragment.app.Fragment findFragmentByTag(String tag) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        return fragmentManager.findFragmentByTag(tag);
    }

    public abstract String getFragmentTag();

    protected final DialogHelper getDialogHelper() {
        return this.dialogHelper;
    }

    protected abstract int getLayoutId();

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    public void onUserVisibilityChanged(boolean visible) {
    }

    protected final void clearBackStack() {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        // popBackStack only queues the pop, so the count and the entries read in this loop stay as
        // they were when the loop began.
        int n = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < n; ++i) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
            // Popping inclusively by id also removes every entry above that one, so the first pass
            // already clears the whole stack once the queued pops run.
            fragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    protected final void setDialogHelper(DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    protected final void showFragment(int containerId, BaseFragment baseFragment) {
        Intrinsics.checkNotNullParameter(baseFragment, "fragment");
        FragmentManager fragmentManager = this.getChildFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "childFragmentManager");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(fragmentTransaction, "manager.beginTransaction()");
        // add keeps any fragment already in the container underneath rather than replacing it.
        fragmentTransaction.add(containerId, baseFragment, baseFragment.getFragmentTag());
        // Using the tag as the back-stack name lets a back press remove this child again.
        fragmentTransaction.addToBackStack(baseFragment.getFragmentTag());
        // commit is asynchronous, so the child is not yet findable by tag right after this call
        // returns.
        fragmentTransaction.commit();
    }

    protected final void showSnackbar(int messageResId) {
        DialogHelper dialogHelper = this.dialogHelper;
        if (dialogHelper != null) {
            // Dialogs are closed first so the snackbar is not hidden behind them.
            dialogHelper.dismissDialogs();
        }
        Snackbar current = this.snackbar;
        if (current != null) {
            current.dismiss();
        }
        View view = this.getView();
        // With no view nothing is shown, but open dialogs and the old snackbar have still been
        // dismissed.
        if (view == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(view, messageResId, Snackbar.LENGTH_LONG);
        this.snackbar = snackbar;
        if (snackbar != null) {
            snackbar.show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no context the dialog helper stays null, so callers of getDialogHelper check for it.
        Context context = this.getContext();
        if (context != null) {
            this.setDialogHelper(new DialogHelper(context));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup group, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return layoutInflater.inflate(this.getLayoutId(), group, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears cached views so they do not keep the destroyed view hierarchy alive.
        this.clearViews();
    }
}
