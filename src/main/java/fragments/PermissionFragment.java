/*
 * Gets camera and microphone permissions for the app: each button asks for its own permission
 * through Dexter, and this fragment receives the results as the Dexter listener.
 * pendingPermissions starts with both names and loses each one that is already granted when the
 * view is created or that is granted later. A grant that leaves the list empty notifies the
 * PermissionsGrantedListener on the UI thread. A granted permission activates its button and shows
 * its check mark, and a permanent denial offers a dialog that opens the app's system settings and
 * finishes the activity.
 */
package fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import dialog.Validators;

import ui.ViewIds;

/**
 * A fragment that handles the Camera and Microphone permissions.
 */
public final class PermissionFragment extends fragments.BaseFragment implements PermissionListener {
    /**
     * Single Factory built in the static initializer; its create requires a listener.
     */
    public static final Factory factory;
    /**
     * Cleared in onDetach, so a grant finishing after detach notifies no one.
     */
    private PermissionsGrantedListener permissionsListener;
    public Map<Integer, View> cachedViews;
    /**
     * Permissions still needed; the flow is complete when it becomes empty.
     */
    private ArrayList<String> pendingPermissions;

    static {
        factory = new Factory(null);
    }

    /**
     * Constructs a new PermissionFragment.
     */
    public PermissionFragment() {
        this.cachedViews = new LinkedHashMap<>();
        // Starts with two entries, camera and microphone; entries are removed by value.
        this.pendingPermissions = Validators.INSTANCE.toArrayList(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
    }

    /**
     * Gives the settings-dialog callback access to the private openAppSettings.
     */
    public static void launchAppSettings(PermissionFragment fragment) {
        fragment.openAppSettings();
    }

    private static void onCameraClicked(PermissionFragment fragment, View view) {
        fragment.requestPermission(Manifest.permission.CAMERA);
    }

    private static void onMicClicked(PermissionFragment fragment, View view) {
        fragment.requestPermission(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Does nothing when the listener is already null.
     */
    private static void onPermissionFlowFinished(PermissionFragment fragment) {
        PermissionsGrantedListener permissionsGrantedListener = fragment.permissionsListener;
        if (permissionsGrantedListener != null) {
            permissionsGrantedListener.onPermissionsGranted();
        }
    }

    /**
     * Unknown permission names are ignored.
     */
    private void markPermissionGranted(String permission) {
        int checkId;
        // Picks the button to activate and the check mark to show for each of the two known
        // permissions.
        if (Intrinsics.areEqual(permission, Manifest.permission.CAMERA)) {
            ((Button) this.findCachedView(ViewIds.cameraButton)).setActivated(true);
            checkId = ViewIds.cameraCheck;
        } else {
            if (!Intrinsics.areEqual(permission, Manifest.permission.RECORD_AUDIO)) return;
            ((Button) this.findCachedView(ViewIds.microphoneButton)).setActivated(true);
            checkId = ViewIds.microphoneCheck;
        }
        ((ImageView) this.findCachedView(checkId)).setVisibility(View.VISIBLE);
    }

    private void openAppSettings() {
        Activity activity = this.getActivity();
        // Throws when the fragment has no activity, because the package name comes from it.
        Intrinsics.checkNotNull(activity);
        // A package URI for this app makes the settings screen open on this app's details.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        // The activity is read again, and finishing it is skipped if the fragment has been
        // detached meanwhile.
        activity = this.getActivity();
        if (activity == null) return;
        activity.finish();
    }

    private void requestPermission(String permission) {
        FragmentActivity activity = this.getActivity();
        // Without an activity Dexter cannot ask, so the click is ignored.
        if (activity == null) {
            return;
        }
        // Results come back to this fragment through onPermissionGranted, onPermissionDenied or
        // onPermissionRationaleShouldBeShown.
        Dexter.withActivity(activity).withPermission(permission).withListener(this).check();
    }

    @Override
    public void clearViews() {
        this.cachedViews.clear();
    }

    @Override
    public String getFragmentTag() {
        return "permission";
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Runs before the click listeners are set so buttons already reflect permissions granted
        // earlier.
        this.updatePermissionState();
        PermissionFragment fragment = this;
        ((Button) this.findCachedView(ViewIds.cameraButton)).setOnClickListener(v -> PermissionFragment.onCameraClicked(fragment, v));
        ((Button) this.findCachedView(ViewIds.microphoneButton)).setOnClickListener(v -> PermissionFragment.onMicClicked(fragment, v));
    }

    @Override
    protected int getLayoutId() {
        return com.briteria.interviewer.R.layout.fragment_permission;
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

    public final void setPermissionsListener(PermissionsGrantedListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.permissionsListener = listener;
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
        Intrinsics.checkNotNullParameter(permissionDeniedResponse, "response");
        // A plain denial changes nothing, so the user can tap the button and ask again.
        if (permissionDeniedResponse.isPermanentlyDenied()) {
            DialogHelper dialogHelper = this.getDialogHelper();
            if (dialogHelper != null) {
                // Opens the app's system settings once the dialog is confirmed.
                final class OpenSettingsCallback extends Lambda implements Function1 {
                    /**
                     * Arity 1 matches the single dialog argument passed to the callback.
                     */
                    OpenSettingsCallback() {
                        super(1);
                    }

                    public final void run(MaterialDialog dialog) {
                        Intrinsics.checkNotNullParameter(dialog, "it");
                        PermissionFragment.launchAppSettings(PermissionFragment.this);
                    }

                    @Override
                    public Object invoke(Object dialog) {
                        this.run((MaterialDialog) dialog);
                        return Unit.INSTANCE;
                    }
                }
                dialogHelper.showPermissionSettings(new OpenSettingsCallback());
            }
        }
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        Intrinsics.checkNotNullParameter(permissionGrantedResponse, "response");
        String permissionName = permissionGrantedResponse.getPermissionName();
        Intrinsics.checkNotNullExpressionValue(permissionName, "response.permissionName");
        // The UI is marked before the list is checked, so the last check mark shows before the
        // listener runs.
        this.markPermissionGranted(permissionName);
        this.pendingPermissions.remove(permissionGrantedResponse.getPermissionName());
        // Example: with camera granted at view creation, pending is [RECORD_AUDIO], so the
        // microphone grant empties it and the listener fires. A grant that arrives while the list
        // is already empty fires the listener again.
        if (this.pendingPermissions.size() != 0) return;
        Activity activity = this.getActivity();
        if (activity == null) return;
        PermissionFragment fragment = this;
        // runOnUiThread runs at once when already on the UI thread and otherwise posts to it.
        activity.runOnUiThread(() -> PermissionFragment.onPermissionFlowFinished(fragment));
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
        Intrinsics.checkNotNullParameter(permissionRequest, "permission");
        Intrinsics.checkNotNullParameter(permissionToken, "token");
        // Continues the request straight away, without showing an explanation first.
        permissionToken.continuePermissionRequest();
    }

    @Override
    public void onDetach() {
        this.permissionsListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViews();
    }

    private void updatePermissionState() {
        // Below API 23 nothing is checked here, so both names stay pending and no button is
        // activated at this point.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        Activity activity = this.getActivity();
        // Starts as true and becomes false only when the check below fails.
        boolean micGranted = true;
        if (activity != null) {
            // A missing check mark is hidden with View.INVISIBLE, which keeps its space.
            boolean cameraGranted = activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (cameraGranted) {
                // Removing the name here means a later grant callback does not need it to complete
                // the flow.
                this.pendingPermissions.remove(Manifest.permission.CAMERA);
            }
            ((Button) this.findCachedView(ViewIds.cameraButton)).setActivated(cameraGranted);
            ((ImageView) this.findCachedView(ViewIds.cameraCheck)).setVisibility(cameraGranted ? View.VISIBLE : View.INVISIBLE);
        }
        activity = this.getActivity();
        // Without an activity the microphone state is left untouched.
        if (activity == null) return;
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            micGranted = false;
        }
        if (micGranted) {
            this.pendingPermissions.remove(Manifest.permission.RECORD_AUDIO);
        }
        ((Button) this.findCachedView(ViewIds.microphoneButton)).setActivated(micGranted);
        ((ImageView) this.findCachedView(ViewIds.microphoneCheck)).setVisibility(micGranted ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Factory for creating instances of PermissionFragment.
     */
    public static final class Factory {
        private Factory() {
            super();
        }

        public /* synthetic */ Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Sets the listener at creation so the flow cannot finish without someone to notify.
         */
        public final PermissionFragment create(PermissionsGrantedListener listener) {
            Intrinsics.checkNotNullParameter(listener, "listener");
            PermissionFragment fragment = new PermissionFragment();
            fragment.setPermissionsListener(listener);
            return fragment;
        }
    }

    /**
     * Listener for permission granted callback.
     */
    public interface PermissionsGrantedListener {
        /**
         * Called once both permissions are granted, on the UI thread.
         */
        public void onPermissionsGranted();
    }
}
