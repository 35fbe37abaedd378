package io.ixlatia.app.config;

import kotlin.jvm.internal.Intrinsics;

public final class AppConfig {

    public static AppConfig instance = null;

    /**
     * System property naming another server for the API, its /api.json and image uploads (a run or
     * a test sets it to the API stand-in); unset, the defaults below stay.
     */
    public static final String BASE_URL_SETTING = "io.ixlatia.app.baseUrl";

    private static String baseUrl, imageUrl, apiUrl;

    private static boolean ready;

    static {
        // Class initialisation creates the single instance, so instance is non-null and ready is
        // true before any caller can read them.
        ready = true;
        new AppConfig();
    }

    private AppConfig() {
        instance = this;
        ready = true;
        baseUrl = System.getProperty(BASE_URL_SETTING, "http://api.example");
        apiUrl = baseUrl;
        imageUrl = "http://images.example";
    }

    public final boolean isReady() {
        return ready;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The image upload host ("host:port") when the setting names a server, else null.
     */
    public final String getUploadHost() {
        return System.getProperty(BASE_URL_SETTING) == null ? null : android.net.Uri.parse(baseUrl).getEncodedAuthority();
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    /**
     * The fields are static, so this replaces the URL for every holder of an AppConfig, not just
     * this object.
     */
    public final void setImageUrl(String imageUrl) {
        Intrinsics.checkParameterIsNotNull(imageUrl, "<set-?>");
        this.imageUrl = imageUrl;
    }

    public final String getApiUrl() {
        return apiUrl;
    }

    public final void setApiUrl(String apiUrl) {
        Intrinsics.checkParameterIsNotNull(apiUrl, "<set-?>");
        this.apiUrl = apiUrl;
    }
}
