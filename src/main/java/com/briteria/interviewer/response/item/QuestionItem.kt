/*
 * Holds one interview question parsed from a server JSON object, together with the local recording
 * made for it and its upload state. The JSON constructor is the single parsing path: the Parcel
 * constructor rebuilds a JSONObject from parcel values and delegates to it, so defaults and URL
 * resolution stay the same. writeToParcel, the Parcel constructor and readFromParcel must handle
 * the same twelve values in the same order; note, the display flags and tX, tY, tZ are not in that
 * list. Recording state moves from setFile to setRecordUploaded, which counts failed uploads.
 */
package com.briteria.interviewer.response.item

import android.os.Parcel
import android.os.Parcelable
import app.net.ApiConfig
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.json.JSONObject
import utils.Utils
import java.io.File

class QuestionItem : Parcelable {
    private var sequenceNumber: Short = 0
    var id: String = ""
    var thinkingSec: Short = 0
    var question: String = ""
    var note: String = ""
        private set
    var answerSec: Short = 0
    private var canSkip: Boolean = false
    var type: String = ""
        private set
    var videoUrl: String = ""
        private set
    var videoPoster: String = ""
        private set
    var uploadUrl: String? = null
        private set
    var recordFile: File? = null
        private set
    private var recordUploaded: Boolean = false
    var isFinal: Boolean = false
    var updateFailedTimes: Int = 0
    var showAnalysis: Boolean = false
    var showAvatar: Boolean = false
    var showWave: Boolean = false
    /**
     * For question "Why?" and note "Be brief" this gives "Why?\nBe brief"; a blank note gives the
     * question alone.
     */
    val questionWithNote: String get() = if (note.isNotBlank()) "${question}\n${note}" else question
    var showAvatarCycle: Boolean = false
    var showAvatarDialogue: Boolean = false
    var showDialogueOnly: Boolean = false
    /**
     * These defaults match the optDouble fallbacks in the JSON constructor.
     */
    var tX: Float = 5.0f
    var tY: Float = 30.0f
    var tZ: Float = 10.0f

    fun sn(): Short = sequenceNumber

    fun canSkip(): Boolean = canSkip

    /**
     * True when a recording exists or the question may be skipped; the result is never actually
     * null.
     */
    fun finished(): Boolean? {
        var result = recordFile != null
        if (!result) {
            result = canSkip
        }
        return result
    }

    fun recordMimeType(): MediaType? {
        // Requires setFile to have run, since recordFile!! throws otherwise; returns null when
        // Utils finds no type or it does not parse.
        val type = Utils.mimeType(recordFile!!.absolutePath)
        return type?.toMediaTypeOrNull()
    }

    constructor(json: JSONObject) {
        sequenceNumber = json.optInt("sn").toShort()
        id = json.optString("id")
        thinkingSec = json.optInt("thinking_sec", 0).toShort()
        // Each display flag is true only for the string "1"; a numeric 1 also matches because
        // optString turns it into "1".
        showAnalysis = json.optString("show_analysis", "0") == "1"
        showAvatar = json.optString("show_avatar", "0") == "1"
        showWave = json.optString("show_wave", "0") == "1"
        showAvatarCycle = json.optString("show_avatar_cycle", "0") == "1"
        showAvatarDialogue = json.optString("show_avatar_dialogue", "0") == "1"
        showDialogueOnly = json.optString("show_dialogue_only", "0") == "1"
        tX = json.optDouble("tX", 5.0).toFloat()
        tY = json.optDouble("tY", 30.0).toFloat()
        tZ = json.optDouble("tZ", 10.0).toFloat()
        question = json.optString("question")
        note = json.optString("note", "")
        answerSec = json.optInt("answer_sec").toShort()
        // Unlike the display flags, can_skip is read as a JSON boolean.
        canSkip = json.optBoolean("can_skip", false)
        type = json.optString("type", "")
        // Relative paths are resolved against the API base URL
        videoUrl = json.optString("video_url", "").let {
            if (it.startsWith("http")) it
            else ApiConfig.getBaseUrl() + it
        }
        videoPoster = json.optString("video_poster", "").let {
            if (it.startsWith("http")) it
            else ApiConfig.getBaseUrl() + it
        }
        // The null fallback keeps uploadUrl null when the key is absent; present values are
        // resolved like the video URLs.
        uploadUrl = json.optString("upload_url", null)?.let {
            if (it.startsWith("http")) it
            else ApiConfig.getBaseUrl() + it
        }
    }

    constructor(source: Parcel) : this(
        JSONObject().apply {
            put("sn", source.readInt().toShort())
            put("id", source.readString())
            put("thinking_sec", source.readInt().toShort())
            put("question", source.readString())
            put("answer_sec", source.readInt().toShort())
            put("can_skip", source.readByte() != 0.toByte())
            put("type", source.readString())
            put("video_url", source.readString())
            put("video_poster", source.readString())
            // These URLs were resolved on the first parse, so startsWith("http") passes them
            // through unchanged.
            put("upload_url", source.readString())
        }
    ) {
        // Reads the last two values, which the JSON object does not carry, after the delegated
        // constructor has run.
        recordFile = source.readSerializable() as File?
        recordUploaded = source.readByte() != 0.toByte()
    }

    /**
     * Refills an existing instance in the same order as writeToParcel; null strings become empty,
     * except uploadUrl, which stays nullable.
     */
    fun readFromParcel(source: Parcel) {
        sequenceNumber = source.readInt().toShort()
        id = source.readString() ?: ""
        thinkingSec = source.readInt().toShort()
        question = source.readString() ?: ""
        answerSec = source.readInt().toShort()
        canSkip = source.readByte() != 0.toByte()
        type = source.readString() ?: ""
        videoUrl = source.readString() ?: ""
        videoPoster = source.readString() ?: ""
        uploadUrl = source.readString()
        recordFile = source.readSerializable() as File?
        recordUploaded = source.readByte() != 0.toByte()
    }

    fun setFile(file: File) {
        // recordFile points at a random mp4 name in the same directory as the given file, which
        // renameTo then moves there.
        recordFile = File(file.parent, Utils.randomName("mp4"))
        file.renameTo(recordFile!!)
        println(recordFile!!.absoluteFile)
    }

    fun setRecordUploaded(flag: Boolean) {
        recordUploaded = flag
        // Each false report adds one to updateFailedTimes; a true one leaves the count unchanged.
        if (!flag) {
            updateFailedTimes++
        }
    }

    fun setFinalItem(flag: Boolean) {
        isFinal = flag
    }

    override fun describeContents(): Int = 0

    /**
     * This write order defines the parcel layout that both readers depend on.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(sequenceNumber.toInt())
        dest.writeString(id)
        dest.writeInt(thinkingSec.toInt())
        dest.writeString(question)
        dest.writeInt(answerSec.toInt())
        dest.writeByte((if (canSkip) 1 else 0).toByte())
        dest.writeString(type)
        dest.writeString(videoUrl)
        dest.writeString(videoPoster)
        dest.writeString(uploadUrl)
        dest.writeSerializable(recordFile)
        dest.writeByte((if (recordUploaded) 1 else 0).toByte())
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionItem> = object : Parcelable.Creator<QuestionItem> {
            // Delegates to the Parcel constructor, so the result goes through JSON parsing.
            override fun createFromParcel(source: Parcel): QuestionItem {
                return QuestionItem(source)
            }

            override fun newArray(size: Int) = arrayOfNulls<QuestionItem>(size)
        }
    }
}
