/*
 * Holds endpoint URLs in static fields, each read once from a JVM system property with a fixed
 * fallback when the class loads.
 */
package app.net;

import kotlin.jvm.internal.Intrinsics;

public final class ApiConfig {

    public static final ApiConfig INSTANCE = new ApiConfig();

    private static String baseUrl = System.getProperty("interviewer.portal.url", "https://portal.example");
    private static String versionUrl = System.getProperty("interviewer.version.url", "https://version.example/rest/version/get");
    private static String interviewKeyUrl = baseUrl + "/rest/dashboard/interview/key2/";

    private ApiConfig() {

    }

    public static final String getBaseUrl() {
        return baseUrl;
    }

    public final String getVersionUrl() {
        return versionUrl;
    }


    public final String getInterviewKeyUrl() {
        return interviewKeyUrl;
    }

    /**
     * Replaces the base URL and rebuilds the interview-key URL with the same suffix it gets at
     * class load; the version URL stays as loaded.
     */
    public static final void setHost(String host) {
        Intrinsics.checkNotNullParameter(host, "host");
        baseUrl = host;
        interviewKeyUrl = host + "/rest/dashboard/interview/key2/";
    }
}
