package utils

import android.webkit.MimeTypeMap
import java.util.UUID

object Utils {

    /** The runtime permissions to check. */
    fun permissionsOf(permissions: Array<String>): List<String> = permissions.toList()

    /**
     * True exactly when [version] is older than [supportVersion], comparing the dot-separated
     * parts as numbers (1.10 is newer than 1.8; a missing part counts as 0).
     */
    fun isOlderThan(supportVersion: String, version: String): Boolean {
        val support = supportVersion.split('.').map { it.trim().toIntOrNull() ?: 0 }
        val current = version.split('.').map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(support.size, current.size)) {
            val s = support.getOrElse(i) { 0 }
            val c = current.getOrElse(i) { 0 }
            if (s != c) return c < s
        }
        return false
    }

    /** MIME type from the file name's extension, or null when it is unknown. */
    fun mimeType(path: String): String? {
        val ext = path.substringAfterLast('.', "").lowercase()
        return when (ext) {
            "mp4" -> "video/mp4"
            else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        }
    }

    /** A random file name with the given extension, e.g. "3f2a….mp4". */
    fun randomName(ext: String): String = UUID.randomUUID().toString().replace("-", "") + "." + ext
}
