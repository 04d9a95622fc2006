/*
 * Reads the portal's version check answer into a success flag and a version string.
 */
package app.response;

import org.json.JSONObject;

/** The portal's answer to the version check: { "success": bool, "version": "1.8.30" }. */
public final class VersionResult {
    private final boolean success;
    private final String version;

    public VersionResult(JSONObject json) {
        this.version = json.optString("version", "");
        // Success also needs a non-empty version, so isSuccess() implies getVersion() is not "".
        this.success = json.optBoolean("success", false) && !version.isEmpty();
    }

    public boolean isSuccess() {
        return success;
    }

    public String getVersion() {
        return version;
    }
}
