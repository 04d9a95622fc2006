/*
 * Supplies the shared base for the app's screens: it inflates the layout a subclass names, tracks
 * whether camera and microphone access is held, and swaps fragments into one container. Permission
 * state lives in permissionsGranted, which checkPermissions can only clear, while Dexter reports
 * and setPermissionsGranted overwrite it and a return with requestCode 1 rechecks it. Lifecycle
 * hooks keep the screen on only while resumed, keep the activity on the default EventBus from
 * onCreate to onDestroy, and raise a pause event when the user leaves mid-recording.
 * checkVersionTask turns the server's version reply into a Task that subclasses can chain on.
 */
package com.briteria.interviewer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import events.FocusEvent
import events.PauseEvent
import fragments.BaseFragment
import app.net.InterviewApi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import settings.AppSettings
import utils.Utils

abstract class BaseActivity : AppCompatActivity(), MultiplePermissionsListener {

    /**
     * Result code that onActivityResult treats as a return from the permission flow.
     */
    private val requestCode: Int = 1

    private val requiredPermissions = Utils.permissionsOf(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
    /**
     * Starts true and is cleared by checkPermissions; that method never sets it back to true, so
     * only onPermissionsChecked or setPermissionsGranted can restore it.
     */
    private var permissionsGranted: Boolean = true

    /**
     * Stops at the first permission that is not granted, so with CAMERA granted and RECORD_AUDIO
     * denied the flag ends false after two checks.
     */
    private fun checkPermissions() {
        for(perm in requiredPermissions) {
            // Uses the platform check from API 23 and the compat helper on older releases.
            val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkSelfPermission(perm)
            }
            else {
                ContextCompat.checkSelfPermission(this, perm)
            }

            if(status != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false
                return
            }
        }
    }

    companion object {
        // Fails the task when the supported version reported by the server requires an upgrade
        private fun checkAppVersion(task: TaskCompletionSource<Void>, supportVersion: String) {
            // The comparison is left to Utils.isOlderThan; a true result fails the task, and any
            // other result completes it with a null value.
            if(Utils.isOlderThan(supportVersion, "1.8.30")) {
                task.setException(Exception("Need upgrade"))
            }
            else {
                task.setResult(null)
            }
        }
    }

    protected fun checkVersionTask(): Task<Void> {
        val task = TaskCompletionSource<Void>()
        // Passing this ties the listener to the activity's lifecycle; the returned Task is
        // completed only through checkAppVersion in this success callback.
        InterviewApi.getInstance().fetchVersion().addOnSuccessListener(this) {
            supportVersion ->
            checkAppVersion(task, supportVersion)
        }
        return task.task
    }

    protected abstract fun getLayoutId(): Int

    protected fun findFragmentByTag(tag: String): Fragment? {
        return supportFragmentManager.findFragmentByTag(tag)
    }

    protected fun isPermissionsGranted(): Boolean {
        return permissionsGranted
    }

    protected fun hideKeyboard(withView: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(withView.windowToken, 0)
    }

    protected fun setPermissionsGranted(flag: Boolean) {
        permissionsGranted = flag
    }

    protected fun showFragment(fragment: BaseFragment) {
        val sfm = supportFragmentManager
        // Skips the transaction when a fragment with the same tag is already registered, so
        // showing the current screen again does not recreate it.
        if (sfm.findFragmentByTag(fragment.getFragmentTag()) == null) {
            val ft = sfm.beginTransaction()
            ft.replace(R.id.fragment_container, fragment, fragment.getFragmentTag())
            // commit is asynchronous, so the new fragment cannot be found by tag until the
            // transaction has run.
            ft.commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only requestCode 1 is handled here, by rechecking permissions; every other result goes
        // to the superclass.
        if(requestCode == this.requestCode) {
            checkPermissions()
        }
        else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back presses are dropped entirely unless AppSettings allows them.
        if (AppSettings.getInstance().isBackAllowed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Sets the starting permission state before subclass code that follows super.onCreate can
        // read it.
        checkPermissions()
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN delivery keeps the input method call on the UI thread; events without a view are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onMessageEvent(event: FocusEvent) {
        event.view?.let {
            hideKeyboard(it)
        }
    }

    override fun onPause() {
        // Paired with onResume, so the screen is kept awake only while the activity is in the
        // foreground.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onPause()
    }

    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        // Overwrites the flag, so this is the path that can turn it back to true.
        permissionsGranted = report.areAllPermissionsGranted()
    }

    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
        println("onPermissionRationaleShouldBeShown")
        // Cancels instead of showing a rationale, so the request ends without prompting the user
        // again.
        token.cancelPermissionRequest()
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onUserLeaveHint() {
        // Sends the pause only while a recording is running and not already paused.
        if(AppSettings.getInstance().isRecording() && !AppSettings.getInstance().isPaused()) {
            PauseEvent.getInstance().do_notify()
        }
        super.onUserLeaveHint()
    }
}
