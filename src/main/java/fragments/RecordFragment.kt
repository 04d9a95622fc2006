/*
 * Runs one interview question's recorded video answer: it shows the question, previews the camera,
 * records a clip timed by the Record countdown view, and uploads it through InterviewApi. A
 * MessageHandler sequences recording state. It turns recording on 500 ms after start, stops it 1.5
 * s after the countdown ends, enables controls after 5 s and focuses 300 ms after the camera
 * opens. Two self-reposting runnables sample microphone level and waveform amplitude every 100 ms.
 * An ExoPlayer plays short avatar clips from assets and picks the next clip when one ends, while
 * playHint and queueHints call each other every 500 ms to show coaching text derived from volume
 * and elapsed time. Lifecycle callbacks start and stop the camera, player, orientation monitor and
 * event bus subscriptions, and the host hears of aborts and finished uploads through Listener.
 */
package fragments

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.flurgle.camerakit.CameraListener
import com.flurgle.camerakit.CameraView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.tasks.Task
import com.briteria.interviewer.App
import com.briteria.interviewer.R
import com.briteria.interviewer.request.RecordUploadIntentService
import com.briteria.interviewer.response.item.QuestionItem
import com.briteria.interviewer.view.Record
import com.briteria.interviewer.view.ScanLineView
import com.briteria.interviewer.view.TopicCircle
import com.briteria.interviewer.view.VerticalProgressBar
import com.briteria.interviewer.view.VisualizerView

import app.dialog.CameraPrefs
import app.dialog.TimeFormatter
import app.interview.Orientation
import app.interview.OrientationCallback
import app.interview.OrientationMonitor
import app.net.InterviewApi

import app.event.UploadProgressEvent
import events.EventStart
import settings.AppSettings

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime
import org.joda.time.Seconds

/**
 * Holds all per-question state in fields shared by the view callbacks, the handler, the player
 * listener and the hint loop, so most of them run on the main thread and touch the same flags.
 */
class RecordFragment : BaseFragment {

    companion object Factory {
        /**
         * Passes the question to the secondary constructor; the no-arg constructor leaves question
         * null, so every question-dependent branch falls back to its default.
         */
        fun create(question: QuestionItem): RecordFragment = RecordFragment(question)
    }

    /**
     * Each assignment is mirrored into AppSettings. Message 2 sets it true; message 1, onSkipClick
     * and onUserVisibilityChanged set it false.
     */
    private var recording: Boolean = false
        set(value) { field = value; AppSettings.getInstance().setRecording(value) }
    private var handler: MessageHandler? = null

    /**
     * While true, onVideoTaken neither counts the clip nor attaches the file, and uploadRecord
     * returns at once.
     */
    private var skipped: Boolean = false

    /**
     * Level drawn on vpbAudioVolume and compared against the thresholds. Starting lastVideoVolumes
     * at -1 makes the first camera reading count as new unless the camera itself reports -1.
     */
    private var volume: Int = 0
    private var volumeReady: Boolean = false
    private var lastVideoVolumes: Int = -1
    /**
     * Start of the current stretch with volume above 20; pollVolume switches to the nod clip once
     * it lasts 3 s.
     */
    private var avatarStart: DateTime? = null

    /**
     * Each of these marks when volume entered a hint band; the matching shouldShow function fires
     * once the band has held long enough, then clears it.
     */
    private var tooQuietSince : DateTime? = null
    private var tooFastSince: DateTime? = null
    private var pauseSince: DateTime? = null

    private var orient: OrientationMonitor? = null

    private var recordListener: Listener? = null

    private var player: SimpleExoPlayer? = null
    private var playWhenReady: Boolean = false

    /**
     * Drives the avatar cycle in the end-of-clip listener. From smile it increments and plays nod;
     * from nod it repeats nod and increments while the count is odd, otherwise returns to smile.
     * Starting at 0 this gives smile, nod (1), nod (2), smile, nod (3), nod (4), smile.
     */
    private var switchCount: Int = 0
    private var currentSource: MediaSource? = null
    /**
     * The lazy sources call requireContext when first used, so they can only be built once the
     * fragment is attached; onCreate builds the smile source by assigning it to currentSource.
     */
    private val listenVideoSource: MediaSource by lazy {
        createVideoSource("assets:///video/listen.mp4")
    }
    private val smileVideoSource: MediaSource by lazy {
        createVideoSource("assets:///video/smile.mp4")
    }
    private val nodVideoSource: MediaSource by lazy {
        createVideoSource("assets:///video/nod.mp4")
    }

    private val listenSmileSources: List<MediaSource> by lazy {
        listOf(listenVideoSource, smileVideoSource)
    }

    private val nodSmileSources: List<MediaSource> by lazy {
        listOf(smileVideoSource, nodVideoSource)
    }

    private var elapsedSec: Int = 0
    /**
     * A queue where new hints are inserted at index 0 and playHint takes index 0, so the most
     * recently queued hint plays first. It starts with one randomly chosen greeting.
     */
    private val pendingHints = mutableListOf(arrayOf(R.string.msg_just_entered_01,
        R.string.msg_just_entered_02).random())
    /**
     * Ensures the last-30-seconds hint is queued at most once per fragment.
     */
    private var showLast30Hint = true

    /**
     * hintAllowed gates playHint. hintPlaying is true while a hint's nod clip plays, so the
     * end-of-clip listener only clears it instead of picking another clip.
     */
    private var hintAllowed = false
    private var hintPlaying = false
    private var hintJob: Job? = null
    /**
     * Set in onCreate; queueHints reaches playHint through it, so nothing is called while it is
     * unset or its referent is gone.
     */
    private var selfRef : WeakReference<RecordFragment>? = null

    /**
     * Reset whenever volume exceeds the loud threshold or a filler hint is queued; queueHints adds
     * a filler only after 30 s without either.
     */
    private var lastHintTime = DateTime()

    /**
     * Picks the next avatar clip when one finishes, unless the finished clip was a hint.
     */
    private val playerListener by lazy {
        object: Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                playWhenReady = false
            }

            /**
             * The playWhenReady parameter shadows the field here; only playbackState is used.
             */
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) {
                    if (hintPlaying) {
                        hintPlaying = false
                        // Leaves the player ended after a hint clip; the next playHint or
                        // pollVolume call sets a new source.
                        return
                    }
                    if (question?.showAvatarCycle == true) {
                        currentSource = when (currentSource) {
                            smileVideoSource -> {
                                switchCount ++
                                nodVideoSource
                            }
                            nodVideoSource -> {
                                if (switchCount % 2 > 0) {
                                    switchCount++
                                    nodVideoSource
                                } else {
                                    smileVideoSource
                                }
                            }
                            else -> nodSmileSources.random()
                        }
                        // Falls back to smile if currentSource is null.
                        player?.setMediaSource(currentSource ?: smileVideoSource)
                    } else {
                        player?.setMediaSource(listenSmileSources.random())
                    }
                    // Prepares the newly set source; startAvatarPlayback already set
                    // play-when-ready to true, so it starts playing.
                    player?.prepare()
                }
            }
        }
    }

    /**
     * Null when the no-arg constructor was used.
     */
    private var question: QuestionItem? = null

    constructor() : super()

    /**
     * Suppresses the lint rule that fragments should only rely on the no-arg constructor.
     */
    @SuppressLint("ValidFragment")
    constructor(questionItem: QuestionItem) : super() {
        question = questionItem
    }

    override fun getLayoutId(): Int = R.layout.fragment_record

    override fun getFragmentTag(): String = "record"

    /**
     * setupViews must run first because it attaches onToggleActivated to fapToRecord; the
     * following callOnClick then toggles that button once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        requireView().findViewById<Button>(R.id.fapToRecord)?.callOnClick()
        bindCameraListener()
        bindRecordListener()
    }

    /**
     * Applies the question's display flags to the views and sets the recording and next controls
     * to disabled until message 3 enables them.
     */
    private fun setupViews() {
        view?.findViewById<ScanLineView>(R.id.slmsScanLine)?.setDrawLine(
            question?.showAnalysis == true)
        requireView().findViewById<AppCompatTextView>(R.id.fqvQuestion).movementMethod = ScrollingMovementMethod()

        val cameraView = requireView().findViewById<CameraView>(R.id.cvCamera)
        val facing = CameraPrefs.getInstance().getCameraFacing()
        // Any stored facing other than 1 is passed as 0.
        cameraView.setFacing(if (facing == 1) 1 else 0)

        requireView().findViewById<Record>(R.id.frbToggleRecording)?.setEnabled(false)
        requireView().findViewById<TextView>(R.id.ftvNext)?.setEnabled(false)

        requireView().findViewById<VerticalProgressBar>(R.id.vpbAudioVolume).setProgress(0)

        requireView().findViewById<Button>(R.id.fapToRecord).setOnClickListener(::onToggleActivated)
        requireView().findViewById<TextView>(R.id.ftvSkipUpload)?.setOnClickListener(::onSkipClick)

        question?.let { q ->
            requireView().findViewById<TextView>(R.id.ftvNext)?.setText(if (q.isFinal)
                R.string.text_done else R.string.text_next)

            // The skip control stays laid out when hidden, because INVISIBLE keeps its space.
            requireView().findViewById<TextView>(R.id.ftvSkipUpload)?.setSoundEffectsEnabled(q.canSkip())
            requireView().findViewById<TextView>(R.id.ftvSkipUpload)?.setVisibility(if (q.canSkip()) View.VISIBLE else View.INVISIBLE)
            requireView().findViewById<TopicCircle>(R.id.ftcQuestionIndex)?.setText(q.sn().toString())
            requireView().findViewById<AppCompatTextView>(R.id.fqvQuestion).text = q.question
        }

        // Dialogue-only hides the player even when avatar flags are set. With only
        // showAvatarDialogue, the player stays hidden here and playHint makes it visible.
        if (question?.showDialogueOnly == true) {
            requireView().findViewById<PlayerView>(R.id.fpgPlayer)?.setVisibility(View.GONE)
        } else {
            val visible = question?.showAvatar == true || question?.showAvatarCycle == true
            requireView().findViewById<PlayerView>(R.id.fpgPlayer)?.setVisibility(if (visible)
                View.VISIBLE else View.GONE)
        }
    }

    /**
     * The Record view drives timing: its ticks update the countdown and enable the controls, and
     * its begin and end callbacks start and stop the camera recording.
     */
    private fun bindRecordListener() {
        requireView().findViewById<Record>(R.id.frbToggleRecording)?.setListener(object : Record.RecordListener {
            override fun onTick(sec: Int) {
                // Negative ticks are clamped to 0.
                elapsedSec = if (sec < 0) 0 else sec

                // count down timer
                question?.let {
                    // Passes the remaining seconds to the formatter. With answerSec 90 and
                    // elapsedSec 25 it formats 65.
                    val timeStr = TimeFormatter.formatSeconds((it.answerSec - elapsedSec))
                    requireView().findViewById<TextView>(R.id.ftvTime).setText(timeStr)
                }

                // From 5 s onward every tick sends message 3 again, which re-enables the same two
                // views.
                if (elapsedSec >= 5) {
                    handler?.sendEmptyMessage(3)
                }
            }

            // Starts the camera recording, begins both 100 ms polls after a 1 s delay, shows the
            // waveform only when showWave is set, and lets message 2 mark recording as true 500 ms
            // later.
            override fun onRecordBegin(view: View) {
                println("beginRecord")
                requireView().findViewById<CameraView>(R.id.cvCamera).startRecordingVideo()
                handler?.postDelayed(pollVolumeTask, 1000L)
                handler?.postDelayed(visualizeTask, 1000L)
                this@RecordFragment.view?.findViewById<VisualizerView>(R.id.visualizer)?.visibility = if (question?.showWave == true)
                    View.VISIBLE else View.GONE

                handler?.sendEmptyMessageDelayed(2,500)
            }

            // Acts only once message 2 has set recording. It then shows the uploading overlay,
            // stops both polls and hides the waveform, and message 1 stops the camera 1.5 s later.
            // When recording is still false, only hintAllowed changes.
            override fun onRecordEnd(view: View) {
                println("endRecord: $recording")
                hintAllowed = true
                if (recording) {
                    this@RecordFragment.view?.findViewById<ConstraintLayout>(R.id.clUploading)?.setVisibility(View.VISIBLE)
                    handler?.removeCallbacks(pollVolumeTask)
                    this@RecordFragment.view?.findViewById<VisualizerView>(R.id.visualizer)?.visibility = View.GONE
                    handler?.removeCallbacks(visualizeTask)
                    handler?.sendEmptyMessageDelayed(1,1500L)
                }
            }
        })
    }

    private fun bindCameraListener() {
        requireView().findViewById<CameraView>(R.id.cvCamera).setCameraListener(object : CameraListener() {
            // Once the camera is open, starts the Record countdown for answerSec and schedules
            // message 4 for focusing.
            override fun onCameraOpened() {
                super.onCameraOpened()
                question?.let {
                    view?.findViewById<Record>(R.id.frbToggleRecording)?.startCountdown(it.answerSec)
                }
                handler?.sendEmptyMessageDelayed(4,300L)
            }

            // remember the touched point, used later for focusing
            override fun onPreviewTouched(x: Float, y: Float) {
                super.onPreviewTouched(x, y)
                App.companion.point = PointF(x, y)
            }

            // Clears every pending handler message and callback, so the polls and messages 1 to 4
            // are all dropped. It stops the countdown, clears skipped through
            // onUserVisibilityChanged(false) and reports onRecordStopped to the host.
            override fun onRecordingAborted() {
                super.onRecordingAborted()
                hintAllowed = false
                getDialogHelper()?.showProgress()
                handler?.removeCallbacksAndMessages(null)
                volumeReady = true
                view?.findViewById<Record>(R.id.frbToggleRecording)?.stop()
                onUserVisibilityChanged(false)
                recordListener?.onRecordStopped()
            }

            // Unless skipped, adds one to the upload service's total and attaches the clip to the
            // question. It then calls uploadRecord, which itself returns at once when skipped is
            // true.
            override fun onVideoTaken(video: File) {
                super.onVideoTaken(video)
                if(!skipped){
                    RecordUploadIntentService.total++
                    question?.setFile(video)
                }
                view?.findViewById<Record>(R.id.frbToggleRecording)?.setEnabled(false)
                uploadRecord()
            }
        })
    }


    /**
     * Flips the clicked view's activated state and shows fivForce only while it is activated.
     */
    private fun onToggleActivated(view: View){
        val activated = view.isActivated.not()
        view.isActivated = activated

        requireView().findViewById<AppCompatImageView>(R.id.fivForce)
                ?.setVisibility(if (activated) View.VISIBLE else View.GONE)
    }

    /**
     * Does nothing unless the question allows skipping. Otherwise it marks the answer skipped,
     * stops the countdown and any camera recording, and calls onUploadReady at once without
     * uploading.
     */
    private fun onSkipClick(view: View) {
        hintAllowed = false
        question?.let {
            if (it.canSkip()) {
                skipped = true
                requireView().findViewById<Record>(R.id.frbToggleRecording)?.stop()
                if (recording || requireView().findViewById<CameraView>(R.id.cvCamera).isRecording()) {
                    requireView().findViewById<CameraView>(R.id.cvCamera).stopRecordingVideo()
                    recording = false
                }
                recordListener?.onUploadReady()
            }
        }
    }

    /**
     * The first action retries the upload; the second moves on as if the upload were done.
     */
    private fun showUploadFailedDialog() {
        getDialogHelper()?.showUpdateRecordFailed(
                { uploadRecord() },
                { recordListener?.onUploadReady() })
    }

    /**
     * Above API 23 the player lives from onStart to onStop; at 23 and below, onResume and onPause
     * handle it.
     */
    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            startAvatarPlayback()
        }
    }

    override fun onResume() {
        super.onResume()
        hintAllowed = true
        // Also rebuilds the player when onStart left none, for example when no avatar flag was set
        // or an earlier release cleared it.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            startAvatarPlayback()
        }
        orient?.start()
        EventStart.bus.register(this)
        EventBus.getDefault().register(this)
        // Exceptions from starting the camera or the first hint are swallowed, so registration
        // above still stands.
        try {
            view?.findViewById<CameraView>(R.id.cvCamera)?.start()
            playHint()

        }catch (ex: Exception){}
    }

    /**
     * Reverses onResume: hints stop because playHint returns without rescheduling, and every
     * handler message and poll is dropped.
     */
    override fun onPause() {
        hintAllowed = false
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer()
        }

        orient?.stop()
        view?.findViewById<CameraView>(R.id.cvCamera)?.stop()
        handler?.removeCallbacksAndMessages(null)

        EventStart.bus.unregister(this)
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * Returns unless one of the three avatar flags is set. Otherwise it builds the player once,
     * capped at SD video size, binds it to the view with a transparent shutter and attaches the
     * end-of-clip listener. It then starts either the current cycle clip or a random listen or
     * smile clip.
     */
    private fun startAvatarPlayback() {
        if (question?.showAvatar != true &&
            question?.showAvatarCycle != true &&
            question?.showAvatarDialogue != true) {
            return
        }

        if (player == null) {
            val trackSelector = DefaultTrackSelector(requireContext())
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd())
            player = SimpleExoPlayer.Builder(requireContext())
                    .setTrackSelector(trackSelector)
                    .build()
        }

        view?.findViewById<PlayerView>(R.id.fpgPlayer)?.setShutterBackgroundColor(Color.TRANSPARENT)
        view?.findViewById<PlayerView>(R.id.fpgPlayer)?.player = player
        player?.setPlayWhenReady(playWhenReady)
        player?.addListener(playerListener)

        if (question?.showAvatarCycle == true) {
            player?.setMediaSource(currentSource ?: smileVideoSource)
        } else {
            player?.setMediaSource(listenSmileSources.random())
        }

        player?.setPlayWhenReady(true)
        player?.prepare()
    }

    /**
     * Uses the same flag check as startAvatarPlayback. Setting player to null makes the next start
     * build a fresh instance.
     */
    private fun releasePlayer() {
        if (question?.showAvatar != true &&
            question?.showAvatarCycle != true &&
            question?.showAvatarDialogue != true) {
            return
        }

        player?.let {
            it.removeListener(playerListener)
            it.release()
            player = null
        }
    }

    /**
     * Returns early when skipped or when the activity or question is missing; otherwise it shows
     * the waiting overlay and starts the upload. The Task listeners are activity-scoped, so they
     * are removed when that activity stops.
     */
    private fun uploadRecord() {
        if (skipped) return

        val activity = activity
        if (activity == null || question == null) {
            return
        }

        view?.findViewById<AppCompatTextView>(R.id.ftvUploadHint)?.setText(R.string.message_wait_upload)
        view?.findViewById<ConstraintLayout>(R.id.clUploading)?.visibility = View.VISIBLE
        view?.findViewById<AppCompatTextView>(R.id.ttvHint)?.visibility = View.GONE

        InterviewApi.getInstance().uploadRecording(question!!)
                .addOnCompleteListener(activity) { onUploadComplete(it) }
                .addOnSuccessListener(activity) { onUploadSucceeded(it) }
                .addOnFailureListener(activity) { onUploadFailed(it) }
    }

    /**
     * Runs on success and on failure, hiding the overlay either way.
     */
    private fun onUploadComplete(result: Task<Void>) {
        hideRecordOverlay()
    }

    private fun onUploadSucceeded(r: Void?) {
        question?.setRecordUploaded(true)
        recordListener?.onUploadReady()
    }

    /**
     * Retries at once while updateFailedTimes is below 3 and shows the retry-or-continue dialog at
     * 3 or more. Each retry shows the overlay again through uploadRecord.
     */
    private fun onUploadFailed(error: Exception) {
        if (question != null) {
            question!!.setRecordUploaded(false)
            if (question!!.updateFailedTimes >= 3) {
                showUploadFailedDialog()
            } else {
                uploadRecord()
            }
        }
    }

    private fun hideRecordOverlay() {
        getDialogHelper()?.dismissDialogs()
        view?.findViewById<ConstraintLayout>(R.id.clUploading)?.visibility = View.GONE
    }

    /**
     * Opens and closes the asset once and ignores AssetDataSourceException, then builds a
     * progressive source for the same URI.
     */
    private fun createVideoSource(uriString: String): MediaSource {
        val uri = Uri.parse(uriString)

        val assetDataSource = AssetDataSource(requireContext())
        try {
            assetDataSource.open(DataSpec(uri))
            assetDataSource.close()
        } catch (e: AssetDataSource.AssetDataSourceException) {
        }

        // The factory returns this same AssetDataSource instance for every request. The first open
        // is closed at once, and a failed open is ignored here.
        val dataSourceFactory = DataSource.Factory {assetDataSource}
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri))
    }

    /**
     * With answerSec 90 and elapsedSec 60 this gives 30. Without a question it is -elapsedSec.
     */
    private fun getRemainingSec(): Int = (question?.answerSec ?: 0) - elapsedSec

    /**
     * The defaults give bands used by queueHints. Volume 6 to 9 is too quiet, 11 to 29 is too
     * fast, 4 or below is a pause because 4 * 2 = 8 < 10, and above 30 counts as loud.
     */
    private fun getQuietThreshold(): Float = question?.tX ?: 5f
    private fun getLoudThreshold(): Float = question?.tY ?: 30f
    private fun getPauseThreshold(): Float = question?.tZ ?: 10f

    /**
     * Samples the camera's maxAmplitude into the waveform every 100 ms. It stops rescheduling
     * itself if showWave is not set.
     */
    private val visualizeTask: Runnable = Runnable { updateVisualizer() }
    private fun updateVisualizer() {
        if (question?.showWave != true) return
        val amp = requireView().findViewById<CameraView>(R.id.cvCamera).maxAmplitude
        val visualizer = view?.findViewById<VisualizerView>(R.id.visualizer)
        visualizer?.addAmplitude(amp)
        visualizer?.invalidate()

        handler?.postDelayed(visualizeTask, 100)
    }

    private val pollVolumeTask: Runnable = Runnable { pollVolume() }
    /**
     * A camera reading equal to the previous one is treated as stale and decays the displayed
     * level by 5, down to 0. For example, readings of 40, 40, 40, 12 show 40, 35, 30, 12.
     */
    private fun pollVolume() {

        val level = requireView().findViewById<CameraView>(R.id.cvCamera).videoVolumes
        if (level == lastVideoVolumes) {
            volume -= 5
            if (volume < 0) volume = 0
        } else {
            volume = level
            lastVideoVolumes = level
        }

        if (volume > getLoudThreshold()) {
            lastHintTime = DateTime()
        }

        // Outside cycle mode and with no hint playing, volume above 20 for 3 s plays the nod clip
        // and restarts the timer. Any poll at 20 or below, or in cycle mode or during a hint,
        // clears it.
        if (volume > 20) {
            if (question?.showAvatarCycle != true && !hintPlaying) {
                if (avatarStart == null) {
                    avatarStart = DateTime.now()
                } else if (Seconds.secondsBetween(avatarStart, DateTime.now()).seconds >= 3) {
                    avatarStart = null
                    player?.setMediaSource(nodVideoSource)
                    player?.prepare()
                }
            } else {
                avatarStart = null
            }
        } else {
            avatarStart = null
        }

        requireView().findViewById<VerticalProgressBar>(R.id.vpbAudioVolume).setProgress(volume)

        // Reposts itself every 100 ms until removed in onRecordEnd, onRecordingAborted() or onPause.
        handler?.postDelayed(pollVolumeTask, 100)
    }

    /**
     * One step of the hint loop, run only in avatar-dialogue mode while hints are allowed. When
     * the player is idle and no hint is playing, it takes the front hint, plays the nod clip and
     * shows the text for 3 s. Every path past the two early returns calls queueHints, which calls
     * back here 500 ms later, so the loop stops only through those returns.
     */
    private fun playHint() {
        if (question?.showAvatarDialogue != true) return
        if (!hintAllowed) {
            return
        }

        // A hint clip that has ended leaves isPlaying false, so the next hint can start.
        if ((player == null || !player!!.isPlaying) && !hintPlaying) {

            val hintRes = pendingHints.removeFirstOrNull()
            if(hintRes==null){
                // An empty queue only refills and reschedules; nothing is shown this round.
                hintPlaying = false
                queueHints()
                return
            }

            hintPlaying = true
            player?.stop()
            player?.setMediaSource(nodVideoSource)
            player?.prepare()

            // Cancelling the earlier hide job gives the new text its full 3 s.
            if (hintJob?.isActive == true) {
                hintJob?.cancel()
            }
            hintJob = MainScope().launch {
                delay(3000L)
                view?.findViewById<AppCompatTextView>(R.id.ttvHint)?.setVisibility(View.GONE)
            }

            requireView().findViewById<AppCompatTextView>(R.id.ttvHint).setText(hintRes)
            requireView().findViewById<AppCompatTextView>(R.id.ttvHint).setVisibility(View.VISIBLE)

            if (question?.showDialogueOnly == true) {
                requireView().findViewById<PlayerView>(R.id.fpgPlayer).setVisibility(View.GONE)
            } else {
                requireView().findViewById<PlayerView>(R.id.fpgPlayer).setVisibility(View.VISIBLE)
            }

            queueHints()
        } else {
            queueHints()
        }
    }

    /**
     * Fires after volume stays strictly between the pause and loud thresholds for 10 whole
     * seconds, counted across repeated calls. The first call only records the start, and leaving
     * the band resets it.
     */
    private fun shouldShowTooFast(): Boolean {
        if (volume > getPauseThreshold() && volume < getLoudThreshold()) {
            if (tooFastSince == null) {
                tooFastSince = DateTime.now()
                return false
            }
            return if (Seconds.secondsBetween(tooFastSince, DateTime.now()).seconds < 10) {
                false
            } else {
                tooFastSince = null
                true
            }
        }
        tooFastSince = null
        return false
    }

    /**
     * Fires after volume * 2 stays below the pause threshold for 5 whole seconds. With the default
     * 10, volume 4 qualifies and volume 5 does not.
     */
    private fun shouldShowPause(): Boolean {
        if (volume * 2 < getPauseThreshold()) {
            if (pauseSince == null) {
                pauseSince = DateTime.now()
                return false
            }
            return if (Seconds.secondsBetween(pauseSince, DateTime.now()).seconds < 5) {
                false
            } else {
                pauseSince = null
                true
            }
        }
        pauseSince = null
        return false
    }

    /**
     * Fires after volume stays strictly between the quiet and pause thresholds for 5 whole
     * seconds.
     */
    private fun shouldShowTooQuiet(): Boolean {
        if (volume > getQuietThreshold() && volume < getPauseThreshold()) {
            if (tooQuietSince == null) {
                tooQuietSince = DateTime.now()
                return false
            }
            return if (Seconds.secondsBetween(tooQuietSince, DateTime.now()).seconds < 5) {
                false
            } else {
                tooQuietSince = null
                true
            }
        }
        tooQuietSince = null
        return false
    }

    /**
     * Each check inserts at the front, so a later match plays before an earlier one; the last-30
     * hint is checked last and plays first. Pause hints apply during the first 20 s, or when
     * exactly 31 s remain. A filler hint is added only when the queue is empty and 30 s passed
     * since lastHintTime. Finally playHint is scheduled on the main thread after 500 ms.
     */
    private fun queueHints() {
        if (shouldShowTooQuiet()) {
            pendingHints.add(0,
                    arrayOf(R.string.msg_too_quiet_01, R.string.msg_too_quiet_02, R.string.msg_too_quiet_03).random()
            )
        }
        if (shouldShowTooFast()) {
            pendingHints.add(0, arrayOf(R.string.msg_too_fast_01, R.string.msg_too_fast_02).random())
        }
        if (elapsedSec <= 20) {
            if (shouldShowPause()) {
                pendingHints.add(0,
                        arrayOf(R.string.msg_first_20_secs_pause_01,
                                R.string.msg_first_20_secs_pause_02).random()
                )
            }
        }
        if (elapsedSec > 20) {
            // getRemainingSec returns the remaining seconds. With answerSec 90, this matches only
            // while elapsedSec is exactly 59, and the last-30 check only at exactly 60.
            if (getRemainingSec() == 31 && shouldShowPause()) {
                pendingHints.add(0,
                        arrayOf(R.string.msg_between_20_30_secs_pause_01).random()
                )
            }
        }
        if (showLast30Hint && getRemainingSec() == 30) {
            showLast30Hint = false
            pendingHints.add(0,
                    arrayOf(R.string.msg_last_30_secs_01, R.string.msg_last_30_secs_02).random()
            )
        }

        if (pendingHints.size == 0) {
           if (Seconds.secondsBetween(lastHintTime, DateTime.now()).seconds >= 30) {
               lastHintTime = DateTime()
               pendingHints.add(0, arrayOf(R.string.msg_just_entered_01,
                       R.string.msg_just_entered_02,
                       R.string.msg_between_20_30_secs_pause_01).random() )
           }
        }

        MainScope().launch {
            delay(500)
            selfRef?.get()?.playHint()
        }
    }

    /**
     * Handler() binds to the Looper of the thread that builds it, which is onCreate's main thread.
     * The weak reference makes every message a no-op once the fragment is collected.
     */
    private class MessageHandler(fragment: RecordFragment): Handler() {

        private val fragmentRef: WeakReference<RecordFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                when (msg.what) {
                    1 -> { // stop recording
                        fragment.getDialogHelper()?.dismissDialogs()
                        fragment.requireView().findViewById<CameraView>(R.id.cvCamera).stopRecordingVideo()
                        fragment.recording = false
                    }
                    2 -> { // delay for a split second
                        fragment.recording = true
                    }
                    // Sent on each tick from 5 s onward to enable the record and next controls.
                    3 -> {
                        fragment.requireView().findViewById<Record>(R.id.frbToggleRecording)?.setEnabled(true)
                        fragment.requireView().findViewById<TextView>(R.id.ftvNext)?.setEnabled(true)
                    }
                    // Sent 300 ms after the camera callback onCameraOpened(), using the point stored by onPreviewTouched().
                    4 -> { // touch for auto focus
                        App.companion.point?.apply {
                            fragment.view?.findViewById<CameraView>(R.id.cvCamera)?.focus(x, y)
                        }
                    }
                }
            }
        }
    }


    /**
     * Cleared in onDetach, so callbacks after detaching reach nobody.
     */
    fun setRecordListener(listener: Listener) {
        this.recordListener = listener
    }

    /**
     * onRecordStopped follows an aborted recording. onUploadReady follows a successful upload, a
     * skip, or choosing to continue from the failed-upload dialog.
     */
    interface Listener {
        fun onRecordStopped()
        fun onUploadReady()
    }

    override fun onDetach() {
        recordListener = null
        super.onDetach()
    }

    /**
     * Creates the handler here, before onViewCreated binds the listeners that use it. Assigning
     * currentSource builds the smile source using the attached context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selfRef = WeakReference(this)

        currentSource = smileVideoSource

        // Shows ttvUpsideDown, rotated to the reported orientation, whenever the device is not
        // TOP_UP. orient stays null if there is no context.
        orient = context?.let {
            OrientationMonitor(it, object : OrientationCallback {
                override fun onOrientation(orientationType: Orientation) {
                    requireView().findViewById<AppCompatTextView>(R.id.ttvUpsideDown).setRotation(orientationType.getRotation())
                    requireView().findViewById<AppCompatTextView>(R.id.ttvUpsideDown).setVisibility(if (orientationType == Orientation.TOP_UP)
                        View.GONE else View.VISIBLE)
                }
            }) }

        handler = MessageHandler(this)
    }

    override fun onDestroyView() {
        // Detaches the Record listener so later ticks cannot reach a destroyed view.
        view?.findViewById<Record>(R.id.frbToggleRecording)?.setListener(null)
        super.onDestroyView()
    }

    /**
     * Both buses are registered between onResume and onPause. This handler dismisses dialogs and
     * stops any recording through onUserVisibilityChanged(true).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(start: EventStart) {
        getDialogHelper()?.dismissDialogs()
        onUserVisibilityChanged(true)
    }

    /**
     * A current value of -1 resets the display: it dismisses dialogs and shows the overlay with "0
     * / total". Otherwise it shows, for example, "2 / 5" for current 2 of total 5.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UploadProgressEvent) {
        if (event.current == -1) {
            hideRecordOverlay()
            requireView().findViewById<AppCompatTextView>(R.id.ftvUploadHint).setText("0 / ${event.total}")
            view?.findViewById<ConstraintLayout>(R.id.clUploading)?.visibility = View.VISIBLE
            return
        }
        requireView().findViewById<AppCompatTextView>(R.id.ftvUploadHint).setText("${event.current} / ${event.total}")
        view?.findViewById<ConstraintLayout>(R.id.clUploading)?.visibility = View.VISIBLE
    }

    override fun onUserVisibilityChanged(visible: Boolean) {
        // skipped follows visible. After EventStart, a clip that then finishes is neither counted
        // nor uploaded, and onRecordingAborted() passes false to clear it.
        skipped = visible
        // The countdown and camera are stopped only when the recording flag is set; the camera is
        // stopped only if it still reports recording.
        if (recording) {
            recording = false
            view?.findViewById<Record>(R.id.frbToggleRecording)?.stop()
            val camera = view?.findViewById<CameraView>(R.id.cvCamera)
            if (camera != null && camera.isRecording()) {
                camera.stopRecordingVideo()
            }
        }
        super.onUserVisibilityChanged(visible)
    }
}
