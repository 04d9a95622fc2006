/*
 * Shows a self-test reminder with an agreement checkbox and reports the user's choice through a
 * RemindListener. Confirm reports true only when the box is checked; otherwise it shows a dialog
 * asking the user to understand first and reports nothing. Cancel reports false. With no listener
 * set, neither button reports anything.
 */
package fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.briteria.interviewer.R;

import app.dialog.DialogHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RemindSelfTestFragment extends BaseFragment {

    /**
     * Set by the host through setRemindListener. It is null until then, and in that case clicks
     * produce no result.
     */
    private RemindListener remindListener;

    public static final Factory FACTORY = new Factory();

    /**
     * Cache behind getViewById. It is emptied in onDestroyView, so views of a destroyed hierarchy
     * are not reused.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * An unchecked box never reaches the listener; the dialog is the only response.
     */
    private static final void onConfirmClicked(RemindSelfTestFragment remindSelfTestFragment, View view) {
        if (((CheckBox) remindSelfTestFragment.getViewById(R.id.cb_agree)).isChecked()) {
            RemindListener remindListener = remindSelfTestFragment.remindListener;
            if (remindListener != null) {
                remindListener.onRemindResult(true);
            }
            return;
        }
        DialogHelper dialogHelper = remindSelfTestFragment.getDialogHelper();
        if (dialogHelper != null) {
            dialogHelper.showNeedUnderstand();
        }
    }

    /**
     * Reports false regardless of the checkbox state.
     */
    private static final void onCancelClicked(RemindSelfTestFragment remindSelfTestFragment, View view) {
        RemindListener remindListener = remindSelfTestFragment.remindListener;
        if (remindListener != null) {
            remindListener.onRemindResult(false);
        }
    }

    @Override
    public void clearViews() {
        viewCache.clear();
    }

    @Override
    public String getFragmentTag() {
        return "RemindSelfTestFragment";
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The button handlers are attached after super, once getView can return the root. The name
        // text scrolls within its own view.
        super.onViewCreated(view, bundle);
        ((AppCompatTextView) getViewById(R.id.tv_name)).setMovementMethod(new ScrollingMovementMethod());
        ((AppCompatButton) getViewById(R.id.btn_confirm))
                .setOnClickListener(v -> onConfirmClicked(this, v));

        ((AppCompatButton) getViewById(R.id.btn_cancel))
                .setOnClickListener(v -> onCancelClicked(this, v));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remind_selftest;
    }

    // Looks a view up once and caches it by id
    public View getViewById(int id) {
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

    /**
     * Replaces any earlier listener, so every later click goes to the new one.
     */
    public final void setRemindListener(RemindListener remindListener) {
        this.remindListener = remindListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    public static final class Factory {

        private Factory() {
        }

        public final RemindSelfTestFragment create() {
            return new RemindSelfTestFragment();
        }
    }

    /**
     * Receives true for a confirm with the box checked and false for cancel.
     */
    public interface RemindListener {

        void onRemindResult(boolean confirmed);
    }
}
