package unnamed;

/**
 * The app's version, the same as android:versionName in AndroidManifest.xml.
 */
public class BuildInfo {

    public static final String VERSION = "1.4.02";

    /**
     * Same reference as VERSION, so the two can never differ.
     */
    public static final String versionString = VERSION;
}
