/*
 * Static values shared across the app: the log tag the other classes pass to Log, path strings
 * that start empty, and the phone-number file name and key.
 */
package jp.fenroria.maritime;

public class AppCommon {

    public static String Tag = "maritime";

    public static String DirRoot = "";
    public static String LOG_PATH = "";
    public static String SETTING_DIR = "";
    public static String OPERATION_DIR = "";
    public static String SOUND_DIR = "";
    public static String HISTORY_PATH = "";
    public static String USER_DIR = "";

    public static final String FILENAME_PHONENUMBER = "phonenumber.txt";
    /**
     * Used both as the prefix of the saved line, as in PHONENUMBER=<scanned text>, and as the
     * intent extra key.
     */
    public static final String KEY_PHONENUMBER = "PHONENUMBER";
    public static String PhoneNumber = "";

}
