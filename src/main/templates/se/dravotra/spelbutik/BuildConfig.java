package se.dravotra.spelbutik;

/** Written by the build from src/main/templates; the Maven properties app.*.url give the servers. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String MAIN_URL = "${app.main.url}";
    public static final String API_URL = "${app.api.url}";
    public static final String LUNA_URL = "${app.luna.url}";
}
