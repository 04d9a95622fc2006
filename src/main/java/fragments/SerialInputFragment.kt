/*
 * Collects a serial from one text field, keeps it upper-case and capped at ten characters, and
 * rejects anything under six characters before passing it to the registered SerialListener. The
 * field is filled first from the saved serial in AppSettings and then from the "arg_serial"
 * argument, so the argument wins when both exist. Submit and reset both check AppSettings for an
 * active session and show an interruption dialog instead of notifying the listener. Logo taps are
 * counted and reset by a delayed handler message, and ten of them open a host dialog whose input
 * goes to ApiConfig. Touches post a FocusEvent on EventBus carrying the last focused input view.
 */
package fragments

import android.net.Uri
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.dialog.CacheCleaner
import app.net.ApiConfig
import com.afollestad.materialdialogs.MaterialDialog
import events.FocusEvent
import org.greenrobot.eventbus.EventBus
import ui.ViewIds
import settings.AppSettings

import com.briteria.interviewer.R

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference

class SerialInputFragment : BaseFragment() {
    /**
     * Empty unless newInstance stored a serial in the arguments; read once in onCreate.
     */
    private var serialArg = ""
    private var handler: WeakFragmentHandler? = null
    /**
     * Logo taps since the last reset; the handler message scheduled on the first tap sets it back
     * to zero.
     */
    private var tapCount = 0
    private var serialListener: SerialListener? = null
    /**
     * 序列号输入监听
     */
    interface SerialListener {
        /**
         * 序列号输入完毕回调
         * @param serial
         */
        fun onSerialSubmitted(serial: String)
    }

    override fun getLayoutId(): Int = R.layout.fragment_serialinput
    override fun getFragmentTag(): String = "serial"

    /**
     * 设置监听
     * @param listener
     */
    fun setSerialListener(listener: SerialListener) {
        serialListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before any logo tap, since onLogoTap skips scheduling the reset while it is
        // null.
        handler = WeakFragmentHandler(this)
        arguments?.let {
            serialArg = it.getString("arg_serial") ?: ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        setupInput()
        restoreSerial()
    }

    private fun setupInput() {
        requireView().findViewById<EditText>(ViewIds.inputSerial).filters = arrayOf<InputFilter>(InputFilter.AllCaps())

        AppSettings.getInstance().getSavedSerial().let {
            // This return leaves setupInput itself, so a saved serial under five characters leaves
            // the field untouched.
            if (TextUtils.isEmpty(it) || it.length < 5) return
            requireView().findViewById<EditText>(ViewIds.inputSerial).setText(it)
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<Button>(ViewIds.submitButton)?.let {
            // Re-enables submit, which submitSerial can leave disabled when an active session
            // stops it.
            it.setEnabled(true)
        }
    }
 override fun onStart() {
        super.onStart()
        // The key is removed before the view is started, so each stored URL is opened by at most
        // one onStart.
        context?.getSharedPreferences("hrda_config", Context.MODE_PRIVATE)?.let { prefs ->
            prefs.getString("after_interview_url", null)?.let { url ->
                prefs.edit().remove("after_interview_url").apply()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        }
    }

    override fun onDestroyView() {
        serialListener = null
        requireView().findViewById<EditText>(ViewIds.inputSerial).setOnKeyListener(null)
        super.onDestroyView()
    }

    private fun setupListeners() {
        requireView().run {
            findViewById<Button>(ViewIds.submitButton).setOnFocusChangeListener { v, hasFocus ->
                onSubmitFocusLost(v, hasFocus)
            }
            findViewById<Button>(ViewIds.submitButton).setOnClickListener {
                onSubmitClick(it)
            }
            // One listener serves both the button and the root layout, so a press on either posts
            // a FocusEvent.
            val onTouchListener = View.OnTouchListener { v, event -> onSubmitTouch(v, event) }
            findViewById<Button>(ViewIds.submitButton).setOnTouchListener(onTouchListener)
            findViewById<ConstraintLayout>(ViewIds.rootLayout).setOnTouchListener(onTouchListener)

            findViewById<TextView>(ViewIds.resetText).setOnClickListener {
                onResetClick(it)
            }
            findViewById<ImageView>(ViewIds.logoImage).setOnClickListener {
                onLogoTap(it)
            }
            findViewById<TextView>(ViewIds.websiteText).setOnClickListener {
                onWebsiteClick(it)
            }
            findViewById<EditText>(ViewIds.inputSerial).addTextWatcher {
                it?.let {
                    applyInputChange(it)
                    if (it.isNotEmpty()) {
                        // With the ten-character cap in truncateSerial, this fires once the field
                        // holds ten characters; focus then moves to submit, and losing that focus
                        // later triggers validation.
                        if (it.length > 9) {
                            notifyInputFull()
                            findViewById<Button>(ViewIds.submitButton).requestFocus()
                        }
                    }
                }
            }
            findViewById<EditText>(ViewIds.inputSerial).setOnFocusChangeListener { v, hasFocus ->
                onInputFocusChanged(v, hasFocus)
            }


        }
    }


    /**
     * Only afterTextChanged is forwarded, so f sees the final Editable after each edit, including
     * edits made through setText.
     */
    private fun EditText.addTextWatcher(f: (Editable?) -> Unit) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                f(s)
            }
        })
    }

    private fun onSubmitFocusLost(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            return
        }
        // Leaving submit with fewer than six characters shows the tip without submitting.
        validateSerial()
    }

    private fun onSubmitClick(view: View) {
        submitSerial()
    }

    private fun onSubmitTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            postFocusEvent()
        }
        // Returning false leaves the event unconsumed, so the normal click still reaches
        // onSubmitClick.
        return false
    }

    private fun onResetClick(view: View) {
        try {
            requireView().findViewById<TextView>(ViewIds.tipText).text = ""
        } catch (ignored: NullPointerException) {

        }
        // With an active session only the dialog is shown; no cache is cleared and no flag is set.
        if (handleActiveSession()) {
            return
        }
        serialListener?.let { listener ->
            CacheCleaner.clearCache()
            AppSettings.getInstance()
                .setResetRequested(true)
            MainScope().launch {
                // "abc" is the same value newInstance refuses to store, so a fragment built from
                // it starts without an argument serial.
                listener.onSerialSubmitted("abc")
            }
        }
    }

    // Ten taps on the logo within three seconds of the first one open the host input.
    private fun onLogoTap(view: View) {
        // The timer starts only on the first tap, e.g. taps at 0 s and 2.5 s count together, but
        // the message at 3 s zeroes the count.
        if (tapCount == 0)
            handler?.sendEmptyMessageDelayed(0, 3000)

        if (++tapCount >= 10) {
            // Zeroed before the dialog so another ten taps are needed; the pending message is not
            // removed and zeroes the count again when it arrives.
            setTapCount(0)
            getDialogHelper()?.showDomainInput(
                ApiConfig.getBaseUrl(),
                SerialInputSink
            )
        }
    }

    private fun onWebsiteClick(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.product-site.example")).let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            it
        })
    }

    private fun handleActiveSession(): Boolean {
        if (AppSettings.getInstance().hasActiveSession()) {
            getDialogHelper()?.showInterrupted()
            return true
        }
        return false
    }

    private fun submitSerial() {
        if (!validateSerial()) {
            return
        }
        // Disabled while the listener runs; the active-session return below skips the re-enable,
        // leaving it for onResume.
        requireView().findViewById<Button>(ViewIds.submitButton)?.setEnabled(false)
        // Both flags are written before the session check, so they change even when the
        // interruption dialog stops the submission.
        AppSettings.getInstance().setSerialSubmitted(true)
        AppSettings.getInstance().setResetRequested(false)

        if (handleActiveSession()) {
            return
        }
        serialListener?.let { listener ->
            listener.onSerialSubmitted(getSerial())
        }
        requireView().findViewById<Button>(ViewIds.submitButton)?.setEnabled(true)

    }

    private fun getSerial(): String {
        return requireView().findViewById<EditText>(ViewIds.inputSerial).text.toString()
    }

    private fun validateSerial(): Boolean {
        val serial = getSerial()
        // E.g. "ABC12" fails and shows the tip while "ABC123" passes; with the cap, accepted
        // serials have six to ten characters.
        if (serial.length < 6) {
            requireView().findViewById<TextView>(ViewIds.tipText).text = resources.getString(R.string.message_tip_inputted_serial)
            return false
        }
        return true
    }

    /**
     * Passed as the domain dialog's input callback; the entered text becomes the API host as
     * typed.
     */
    internal object SerialInputSink :

        ((MaterialDialog, CharSequence) -> Unit) {
        override fun invoke(dialog: MaterialDialog, input: CharSequence) {
            ApiConfig.setHost(input.toString())
        }

    }

    private class WeakFragmentHandler(fragment: SerialInputFragment ) :

        Handler() {
        private val fragmentRef = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only clears the tap count, and only while the fragment is still reachable.
            fragmentRef.get()?.setTapCount(0)

        }
    }

    private fun setTapCount(tapCount: Int) {
        this.tapCount = tapCount
    }


    private fun notifyInputFull() {
        postFocusEvent()
    }


    private fun applyInputChange(s: Editable) {
        truncateSerial(s)
    }

    private fun onInputFocusChanged(v: View, hasFocus: Boolean) {
        // Only focus gains are recorded, so focusedView stays on the last view that took focus;
        // only the serial field registers this listener.
        if (hasFocus) focusedView = v
    }

    private var focusedView: View? = null

    /**
     * Nothing is posted until the serial field has had focus once.
     */
    private fun postFocusEvent() {
        focusedView?.let {
            EventBus.getDefault().post(FocusEvent(it))
        }
    }


    private fun truncateSerial(s: Editable) {
        // Any edit clears the validation tip.
        requireView().findViewById<TextView>(ViewIds.tipText).text = ""
        if (s.length > 10) {
            // setText runs the watcher again with ten characters, which passes this check and ends
            // the recursion; e.g. pasting twelve characters keeps the first ten.
            requireView().findViewById<EditText>(ViewIds.inputSerial).setText(s.subSequence(0, 10).toString())
        }
    }

    private fun restoreSerial() {
        // Runs after setupInput, so a non-empty argument replaces the saved serial.
        if (TextUtils.isEmpty(serialArg)) return
        requireView().findViewById<EditText>(ViewIds.inputSerial).setText(serialArg)
    }

    companion object {
        fun newInstance(serial: String?): SerialInputFragment {
            val fragment = SerialInputFragment()
            // Null or "abc" give a fragment with no arguments, leaving serialArg empty.
            if (serial != null && !TextUtils.equals("abc", serial)) {
                val args = Bundle().apply {
                    putString("arg_serial", serial)
                }
                fragment.arguments = args
            }
            return fragment
        }
    }
}
