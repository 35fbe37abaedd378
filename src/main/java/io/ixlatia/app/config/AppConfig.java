package io.ixlatia.app.config;

import b.c.b.f;

public final class AppConfig {

    public static AppConfig instance = null;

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
        baseUrl = "http://api.example";
        apiUrl = "http://api.example";
        imageUrl = "http://images.example";
    }

    public final boolean isReady() {
        return ready;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    /**
     * The fields are static, so this replaces the URL for every holder of an AppConfig, not just
     * this object.
     */
    public final void setImageUrl(String imageUrl) {
        f.b(imageUrl, "<set-?>");
        this.imageUrl = imageUrl;
    }

    public final String getApiUrl() {
        return apiUrl;
    }

    public final void setApiUrl(String apiUrl) {
        f.b(apiUrl, "<set-?>");
        this.apiUrl = apiUrl;
    }
}
