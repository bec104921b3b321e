/*
 * Static, process-wide settings read and written without synchronization; AppController fills the
 * identity, back-end and notification fields at startup, and WebActivity reads the display flags
 * and colours.
 */
package common;

/**
 * App-wide settings: the app's identity, its back end, and the build settings that BuildCodeFetchTask loads.
 */
public class AppConfig {

    public static String packageName;
    public static String uuid;
    /** the back end's base URL, from the base_url setting */
    public static String baseUrl;
    public static boolean firstRun;
    public static boolean notificationEnabled = true;

    public static boolean hideToolbar;
    public static boolean autoHide;
    public static boolean hideViews;
    public static boolean askExit;
    public static boolean basicMode;
    public static boolean topMoveButton;
    public static boolean useSystemFontSize;
    public static boolean webViewPrototype = true;
    public static String prototypeCode;
    /**
     * An empty colour string means no override; WebActivity parses these only when non-empty.
     */
    public static String menuBackgroundColor = "";
    public static String menuTextColor = "";
    public static String toolbarBackgroundColor = "";

    public static String getBaseURL(String path) {
        // Plain concatenation with no separator, so baseUrl must end in a slash or path must start
        // with one, e.g. a base ending in / plus app_base/login.
        return baseUrl + path;
    }
}
