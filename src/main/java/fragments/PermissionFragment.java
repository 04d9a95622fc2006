package fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import app.dialog.DialogHelper;
import dialog.Validators;

import ia.l_2;

import ja.i_2;
import ja.j_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ui.ViewIds;

import y0.c_2;

/**
 * A fragment that handles the Camera and Microphone permissions.
 */
public final class PermissionFragment extends fragments.BaseFragment implements PermissionListener {
    public static final Factory factory;
    private PermissionsGrantedListener permissionsListener;
    public Map<Integer, View> cachedViews;
    /**
     * Permissions still awaited; the flow finishes when a grant empties this list.
     */
    private ArrayList<String> pendingPermissions;

    static {
        factory = new Factory(null);
    }

    /**
     * Constructs a new PermissionFragment.
     */
    public PermissionFragment() {
        // Both start pending and are removed once they are found granted or a grant arrives.
        String[] stringArray = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        this.cachedViews = new LinkedHashMap<>();
        this.pendingPermissions = (ArrayList<String>) Validators.INSTANCE.toArrayList(stringArray);
    }

    public static void launchAppSettings(PermissionFragment fragment) {
        fragment.openAppSettings();
    }

    private static void onCameraClicked(PermissionFragment fragment, View view) {
        i_2.e(fragment, "this$0");
        fragment.requestPermission("android.permission.CAMERA");
    }

    private static void onMicClicked(PermissionFragment fragment, View view) {
        i_2.e(fragment, "this$0");
        fragment.requestPermission("android.permission.RECORD_AUDIO");
    }

    private static void onPermissionFlowFinished(PermissionFragment fragment) {
        i_2.e(fragment, "this$0");
        PermissionsGrantedListener permissionsGrantedListener = fragment.permissionsListener;
        if (permissionsGrantedListener != null) {
            permissionsGrantedListener.onPermissionsGranted();
        }
    }

    /**
     * Unknown permission names are ignored; 0 is View.VISIBLE.
     */
    private void markPermissionGranted(String string) {
        int n;
        if (i_2.a(string, "android.permission.CAMERA")) {
            ((Button) this.findCachedView(ViewIds.cameraButton)).setActivated(true);
            n = ViewIds.cameraCheck;
        } else {
            boolean bl = i_2.a(string, "android.permission.RECORD_AUDIO");
            if (!bl) return;
            ((Button) this.findCachedView(ViewIds.microphoneButton)).setActivated(true);
            n = ViewIds.microphoneCheck;
        }
        ((ImageView) this.findCachedView(n)).setVisibility(0);
    }

    private void openAppSettings() {
        Activity activity = this.getActivity();
        i_2.c(activity);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK (0x10000000).
        intent.addFlags(268435456);
        this.startActivity(intent);
        // The activity is read again after startActivity, and the host is finished only if it is
        // still attached.
        activity = this.getActivity();
        if (activity == null) return;
        activity.finish();
    }

    private void requestPermission(String string) {
        // Without an activity the tap does nothing; this fragment receives every result.
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        Dexter.withActivity(activity).withPermission(string).withListener(this).check();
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
        i_2.e(view, "view");
        super.onViewCreated(view, bundle);
        // Needs the view, so it runs here rather than in the constructor.
        this.updatePermissionState();
        PermissionFragment fragment = this;
        ((Button) this.findCachedView(ViewIds.cameraButton)).setOnClickListener(view2 -> PermissionFragment.onCameraClicked(fragment, view2));
        ((Button) this.findCachedView(ViewIds.microphoneButton)).setOnClickListener(view3 -> PermissionFragment.onMicClicked(fragment, view3));
    }

    @Override
    protected int getLayoutId() {
        return com.briteria.interviewer.R.layout.fragment_permission;
    }

    public View findCachedView(int n) {
        Map<Integer, View> map = this.cachedViews;
        View view = map.get(n);
        if (view == null && (view = this.getView()) != null && (view = view.findViewById(n)) != null) {
            map.put(n, view);
        }
        return view;
    }

    public final void setPermissionsListener(PermissionsGrantedListener listener) {
        i_2.e(listener, "listener");
        this.permissionsListener = listener;
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
        i_2.e(permissionDeniedResponse, "response");
        // Only a permanent denial prompts for system settings. A plain denial leaves the button
        // inactive, so it can be tapped again.
        if (permissionDeniedResponse.isPermanentlyDenied()) {
            DialogHelper dialogHelper = this.getListener();
            if (dialogHelper != null) {
                // Opens the app's system settings once the dialog is confirmed.
                final class OpenSettingsCallback extends j_2 implements l_2 {
                    OpenSettingsCallback() {
                        super(1);
                    }

                    public final void run(c_2 dialog) {
                        i_2.e(dialog, "it");
                        PermissionFragment.launchAppSettings(PermissionFragment.this);
                    }

                    @Override
                    public Object c(Object dialog) {
                        this.run((c_2) dialog);
                        return x9.u_2.a;
                    }
                }
                dialogHelper.showPermissionSettings(new OpenSettingsCallback());
            }
        }
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        i_2.e(permissionGrantedResponse, "response");
        String permissionName = permissionGrantedResponse.getPermissionName();
        i_2.d(permissionName, "response.permissionName");
        this.markPermissionGranted(permissionName);
        // Removing an absent name changes nothing. Once the list is empty, every later grant calls
        // onPermissionsGranted again.
        this.pendingPermissions.remove(permissionGrantedResponse.getPermissionName());
        // Permissions found already granted in updatePermissionState never reach this check, so
        // the callback needs at least one grant here.
        if (this.pendingPermissions.size() != 0) return;
        Activity activity = this.getActivity();
        if (activity == null) return;
        PermissionFragment fragment = this;
        // Posted to the UI thread so the listener can touch views; it runs at once if already on
        // that thread.
        activity.runOnUiThread(() -> PermissionFragment.onPermissionFlowFinished(fragment));
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
        i_2.e(permissionRequest, "permission");
        i_2.e(permissionToken, "token");
        // No rationale is shown; the request goes straight to the system dialog.
        permissionToken.continuePermissionRequest();
    }

    @Override
    public void onDetach() {
        // Dropped on detach. A fragment the system recreates through the no-argument constructor
        // has no listener either.
        this.permissionsListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViews();
    }

    private void updatePermissionState() {
        // Below API 23 permissions are granted at install and checkSelfPermission does not exist,
        // so both stay pending and the views keep their layout state.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        Activity activity = this.getActivity();
        boolean micGranted = true;
        if (activity != null) {
            // 0 is PackageManager.PERMISSION_GRANTED. A missing check mark is hidden with 4,
            // View.INVISIBLE, which keeps its space.
            boolean cameraGranted = activity.checkSelfPermission("android.permission.CAMERA") == 0;
            if (cameraGranted) {
                this.pendingPermissions.remove("android.permission.CAMERA");
            }
            ((Button) this.findCachedView(ViewIds.cameraButton)).setActivated(cameraGranted);
            ((ImageView) this.findCachedView(ViewIds.cameraCheck)).setVisibility(cameraGranted ? 0 : 4);
        }
        // Read again; without an activity the microphone state is left as it is.
        activity = this.getActivity();
        if (activity == null) return;
        if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            micGranted = false;
        }
        if (micGranted) {
            this.pendingPermissions.remove("android.permission.RECORD_AUDIO");
        }
        ((Button) this.findCachedView(ViewIds.microphoneButton)).setActivated(micGranted);
        ((ImageView) this.findCachedView(ViewIds.microphoneCheck)).setVisibility(micGranted ? 0 : 4);
    }

    /**
     * A companion object for creating instances of PermissionFragment.
     */
    public static final class Factory {
        private Factory() {
            super();
        }

        public /* synthetic */ Factory(ja.g_2 marker) {
            this();
        }

        public final PermissionFragment create(PermissionsGrantedListener listener) {
            i_2.e(listener, "listener");
            PermissionFragment fragment = new PermissionFragment();
            fragment.setPermissionsListener(listener);
            return fragment;
        }
    }

    /**
     * Listener for permission granted callback.
     */
    public interface PermissionsGrantedListener {
        public void onPermissionsGranted();
    }
}
