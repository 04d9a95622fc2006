package app.dialog

import android.content.res.Resources
import com.briteria.interviewer.R
import java.util.Locale

/**
 * Time texts of the interview: [format] spells a duration in the resources' unit words (the total time of
 * the intro, the answer time of a question), [formatSeconds] gives the "mm:ss" of the answer countdown.
 */
object TimeFormatter {

    /** e.g. 270 -> "4 minutes 30 seconds"; 60 -> "1 minute"; 0 or less -> "0 seconds". */
    fun format(res: Resources, seconds: Int): String {
        val total = if (seconds < 0) 0 else seconds
        val hours = total / 3600
        val minutes = total % 3600 / 60
        val secs = total % 60
        val parts = ArrayList<String>()
        if (hours > 0) parts.add(res.getQuantityString(R.plurals.time_unit_hours, hours, hours))
        if (minutes > 0) parts.add(res.getQuantityString(R.plurals.time_unit_minutes, minutes, minutes))
        if (secs > 0 || parts.isEmpty()) parts.add(res.getQuantityString(R.plurals.time_unit_seconds, secs, secs))
        return parts.joinToString(" ")
    }

    /** e.g. 65 -> "01:05"; below 0 it stays at "00:00". */
    fun formatSeconds(seconds: Int): String {
        val total = if (seconds < 0) 0 else seconds
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60)
    }
}
