/*
 * Shows a camera preview and repeatedly runs ML Kit face detection on its frames, then crops a
 * face that lies inside an on-screen frame and passes it to a mask classifier. The confirm button
 * is enabled only while that check reports a face that does not trigger the mask result. Camera
 * callbacks and detection results send integer codes to UiHandler, which applies them to the views
 * on the main thread. A separate 100 ms handler loop draws the camera's volume reading on a bar.
 * onCreate sets active and creates the handler, onViewCreated wires the views, onResume starts the
 * camera and the volume loop, camera open starts the face loop, and onDetach clears active to stop
 * it.
 */
package fragments

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.flurgle.camerakit.CameraView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.briteria.interviewer.App
import com.briteria.interviewer.R
import com.briteria.interviewer.view.VerticalProgressBar
import detector.MaskDetector
import detector.MaskDetectorFactory
import app.dialog.CameraPrefs
import app.interview.Orientation
import app.interview.OrientationCallback
import app.interview.OrientationMonitor
import com.flurgle.camerakit.CameraListener
import ui.ViewIds
import java.io.IOException
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MaskCheckFragment : BaseFragment() {
    private var listener: ResultListener? = null

    private var handler: UiHandler? = null

    private var finished = false

    /**
     * onConfirmed is called from the confirm click and onFailed from the camera-error message.
     */
    interface ResultListener {
        fun onConfirmed()
        fun onFailed()
    }

    /**
     * Value shown on the volume bar; it drops by 5 each 100 ms tick while the reading does not
     * change.
     */
    private var volumeLevel = 0

    private var orientationListener: OrientationMonitor? = null

    private var active = false

    // 1: camera ready, 2: camera error, 3: face without mask, 4: no usable face, 5: face with mask
    private class UiHandler(fragment: MaskCheckFragment): Handler() {
        /**
         * Held weakly so pending delayed messages do not keep a destroyed fragment alive.
         */
        private val ref: WeakReference<MaskCheckFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            // The fragment may already be collected, and its view may be null, so each branch
            // quietly does nothing in those cases.
            val fragment = ref.get() ?: return
            when (msg.what) {
                1 -> {
                    fragment.view?.findViewById<ImageButton>(ViewIds.captureButton)?.apply {
                        visibility = View.VISIBLE
                        isEnabled = true
                    }
                }
                2 -> {
                    fragment.view?.findViewById<CameraView>(ViewIds.camera)?.stop()
                    fragment.finished = true
                    fragment.listener?.onFailed()
                }
                3 -> {
                    fragment.view?.findViewById<Button>(ViewIds.confirmButton)?.isEnabled = true
                    fragment.view?.findViewById<AppCompatTextView>(ViewIds.statusText)?.apply {
                        text = ""
                    }
                }
                4 -> {
                    fragment.view?.findViewById<Button>(ViewIds.confirmButton)?.isEnabled = false
                    fragment.view?.findViewById<AppCompatTextView>(ViewIds.statusText)?.apply {
                        setText(R.string.msg_detect_no_face)
                    }
                }
                5 -> {
                    fragment.view?.findViewById<Button>(ViewIds.confirmButton)?.isEnabled = false
                    fragment.view?.findViewById<AppCompatTextView>(ViewIds.statusText)?.apply {
                        setText(R.string.msg_detect_face_mask)
                    }
                }
            }
        }
    }

    /**
     * Starts at -1 so the first reading is normally treated as a change.
     */
    private var lastVolume = -1

    private val volumeRunnable: Runnable = Runnable {
        updateVolume()
    }

    /**
     * Coroutines run on the Main dispatcher, so checkFace and its view lookups stay on the UI
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private fun checkFace() {
        // active is set in onCreate and cleared in onDetach, so pending retries stop once the
        // fragment detaches. They also stop while the view is gone; the camera starts them again.
        if (!active || view == null) {
            return
        }
        val camera = requireView().findViewById<CameraView>(ViewIds.camera)
        // The preview may have no frame yet, for example right after opening. The check then
        // retries after one second instead of waiting 700 ms.
        val bitmap = camera.bitmap
        if (bitmap == null) {
            MainScope().launch {
                delay(1000)
                checkFace()
            }
            return
        }
        // Rotation 0 keeps the detected boxes in the bitmap's own pixel coordinates, which the
        // crop below relies on.
        val image = InputImage.fromBitmap(bitmap, 0)
        val result = faceDetector.process(image)
        result.addOnSuccessListener { faces ->
            onFacesDetected(bitmap, faces)
        }.addOnFailureListener {
            onFaceDetectFailed(it)
        }
    }

    private fun onFacesDetected(bitmap: Bitmap, faces: List<Face>) {
        // Only the first detected face is checked, and any others are ignored.
        val face: Face? = faces.firstOrNull()
        if (face == null) {
            handler?.sendEmptyMessageDelayed(4, 0)
        } else {
            val bounds = face.boundingBox
            val faceFrame = view?.findViewById<ImageView>(ViewIds.faceFrame)

            // Allowed face area derived from the frame's layout position; -1 marks a missing frame
            val faceLeft = faceFrame?.let { it.left / 2 } ?: -1
            val faceRight = faceFrame?.let { it.right + faceLeft } ?: -1

            val faceTop = faceFrame?.let { it.top / 2 } ?: -1
            val faceBottom = faceFrame?.let { it.bottom + faceTop } ?: -1

            // This returns before the relaunch at the end, so no further check is scheduled from
            // this call.
            if (faceLeft == -1 || faceRight == -1 || faceTop == -1 || faceBottom == -1) {
                return
            }

            // The whole detected box must sit inside the allowed span. A face partly outside
            // counts the same as no face.
            val faceInFrame = bounds.left >= faceLeft && bounds.top >= faceTop &&
                    bounds.right <= faceRight && bounds.bottom <= faceBottom

            if (faceInFrame) {
                // Bitmap.createBitmap needs this rectangle to lie inside the source bitmap.
                val cropImage = Bitmap.createBitmap(bitmap,
                    bounds.left, bounds.top,
                    bounds.width(), bounds.height()
                )
                // 224 matches the input size given to MaskDetectorFactory; false turns off
                // filtering when scaling.
                val sized = Bitmap.createScaledBitmap(cropImage, 224, 224, false)
                val result = maskDetector?.detect(sized)?.firstOrNull()
                // With no classifier (null) or no result, the comparison is false and message 3 is
                // sent, which enables confirm.
                if (result?.label == "0") {
                    handler?.sendEmptyMessageDelayed(5, 0)
                } else {
                    handler?.sendEmptyMessageDelayed(3, 0)
                }
            } else {
                handler?.sendEmptyMessageDelayed(4, 0)
            }
        }

        // Each completed check schedules the next one 700 ms later, which forms the polling loop.
        scope.launch {
            delay(700)
            checkFace()
        }
    }

    /**
     * A detection failure is shown like a missing face and retried on the same 700 ms cycle.
     */
    private fun onFaceDetectFailed(exception: Exception) {
        handler?.sendEmptyMessageDelayed(4, 0)
        scope.launch {
            delay(700)
            checkFace()
        }
    }

    private val faceDetector: FaceDetector  by lazy {
        FaceDetection.getClient()
    }

    /**
     * A Kotlin lazy runs its initializer only once. If the context is missing or loading throws
     * IOException, the property stays null for the fragment's lifetime.
     */
    private val maskDetector: MaskDetector? by lazy {
        val assets = context?.assets ?: return@lazy null
        try {
            MaskDetectorFactory.create(assets,
                "mask_detector.tflite",
            "file:///android_asset/mask_labelmap.txt"
                , 224
                , false)
        } catch (e: IOException) {
            null
        }
    }


    /**
     * Example: readings 30, 30, 30 give bar values 30, 25, 20. A new reading of 40 jumps straight
     * to 40 and resets the comparison base.
     */
    private fun updateVolume() {
        val camera = requireView().findViewById<CameraView>(ViewIds.camera)
        val volume = camera.videoVolumes
        if (volume == lastVolume) {
            volumeLevel -= 5
            if (volumeLevel < 0) {
                volumeLevel = 0
            }
        } else {
            // The text is set in a separate coroutine, so it takes effect after this call returns.
            MainScope().launch {
                view?.findViewById<AppCompatTextView>(ViewIds.volumeText)?.text = volume.toString()
            }
            volumeLevel = volume
            lastVolume = volumeLevel
        }
        requireView().findViewById<VerticalProgressBar>(ViewIds.volumeBar).setProgress(volumeLevel)
        // Reschedules itself. It stops only when onPause removes volumeRunnable or when
        // removeCallbacksAndMessages(null) clears the handler.
        handler?.postDelayed(volumeRunnable, 100)

    }

    private fun setupUI() {
        requireView().findViewById<VerticalProgressBar>(ViewIds.volumeBar).setProgress(0)
        requireView().findViewById<ImageButton>(ViewIds.captureButton).apply {
            visibility = View.INVISIBLE
            isEnabled = false
            setOnClickListener {
                onCaptureClick(it)
            }
        }
        requireView().findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
            onConfirmClick(it)
        }
        // Camera open starts the face loop and reveals the capture button a second later, and a
        // camera error ends the screen as failed.
        requireView().findViewById<CameraView>(ViewIds.camera).let {
            it.setCameraListener(object : CameraListener(){
                override fun onCameraOpened() {
                    super.onCameraOpened()
                    scope.launch {
                        checkFace()
                    }
                    handler?.sendEmptyMessageDelayed(1, 1000)
                }

                override fun onPreviewTouched(x: Float, y: Float) {
                    super.onPreviewTouched(x, y)
                    App.companion.point = PointF(x, y)
                }

                override fun onCameraError(e: Exception) {
                    super.onCameraError(e)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    // Clearing everything first also drops the pending volumeRunnable and any
                    // queued UI codes, so nothing updates the views after the failure is reported.
                    handler?.removeCallbacksAndMessages(null)
                    handler?.sendEmptyMessageDelayed(2, 0)
                }
            })
        }
        requireView().findViewById<Button>(ViewIds.toggleButton).setOnClickListener {
            onToggleClick(it)
        }
        requireView().findViewById<AppCompatButton>(ViewIds.longPressButton).setOnLongClickListener {
            onLongClick(it)
        }
    }

    /**
     * Errors from camera.q() or toggleFacing are caught only as RuntimeException.
     */
    private fun onCaptureClick(view: View) {
        try {
            val camera = requireView().findViewById<CameraView>(ViewIds.camera)
            camera.q()
            camera.toggleFacing()
        } catch (e: RuntimeException) {
            // If switching fails, the capture button is re-enabled only after the error dialog's
            // OK callback runs.
            getDialogHelper()?.showSwitchCameraFailed {
                requireView().findViewById<ImageButton>(ViewIds.captureButton).isEnabled = true
            }
        }
    }

    /**
     * finished is set even without a listener. Clearing the handler, saving the facing and calling
     * onConfirmed happen only when a listener is present.
     */
    private fun onConfirmClick(view: View) {
        finished = true
        listener?.run {
            handler?.removeCallbacksAndMessages(null)
            // Stores the facing in use so a later screen can reuse it.
            CameraPrefs.getInstance().setCameraFacing(
                requireView().findViewById<CameraView>(ViewIds.camera).facing
            )
            onConfirmed()
        }
    }

    /**
     * Flips the button's activated state and shows the face frame only while activated.
     */
    private fun onToggleClick(view: View) {
        val activated = !view.isActivated
        view.isActivated = activated
        requireView().findViewById<ImageView>(ViewIds.faceFrame).
            also {
                it.visibility = if (activated) View.VISIBLE else View.INVISIBLE
            }
    }

    /**
     * Returning false leaves the long press unconsumed, so the view's other handling still runs.
     */
    private fun onLongClick(view: View): Boolean {
        this.view?.findViewById<AppCompatTextView>(ViewIds.volumeText)?.apply {
            visibility = View.VISIBLE
        }
            return false
    }

    override fun getFragmentTag(): String {
        return "setting"
    }

    /**
     * Stops the volume polling and the camera. Face-check coroutines keep going while active stays
     * true.
     */
    override fun onPause() {
        orientationListener?.stop()
        // Stops the volume polling. Face-check coroutines keep running while active stays true.
        handler?.removeCallbacks(volumeRunnable)
        val camera = requireView().findViewById<CameraView>(ViewIds.camera)
        camera.q()
        camera.stop()
        super.onPause()
    }

    /**
     * Restarts the camera and the volume loop. The face loop resumes once the camera reports it
     * has opened.
     */
    override fun onResume() {
        super.onResume()
        orientationListener?.start()
        val camera = requireView().findViewById<CameraView>(ViewIds.camera)
        camera.setTestMode(true)
        camera.start()
        updateVolume()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        // Flips whatever activated state the layout gives, so an initially inactive toggle ends up
        // activated and the face frame visible.
        requireView().findViewById<Button>(ViewIds.toggleButton).callOnClick()
    }

    override fun onUserVisibilityChanged(visible: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        active = true
        // No monitor is made without a context. Its callback calls requireView, so it depends on
        // being started in onResume and stopped in onPause while the view exists.
        orientationListener = context?.let {
            OrientationMonitor(it, object : OrientationCallback {
                override fun onOrientation(orientationType: Orientation) {
                    requireView().findViewById<AppCompatTextView>(ViewIds.orientationText).apply {
                        rotation = orientationType.getRotation()
                        visibility = if (orientationType == Orientation.TOP_UP)
                            View.GONE
                        else
                            View.VISIBLE
                    }
                }
            })
        }
        // Created before any view or camera callback can post to it.
        handler = UiHandler(this)
    }

    override fun onDetach() {
        listener = null
        // Ends the checkFace retry chain at its next run.
        active = false
        super.onDetach()
    }

    companion object {
        /**
         * The listener is kept only in a field, not in arguments. An instance made any other way
         * has a null listener, and the ?. calls on it are skipped.
         */
        fun newInstance(listener: ResultListener): MaskCheckFragment {
            val fragment = MaskCheckFragment()
            fragment.listener = listener
            return fragment
        }
    }


}
