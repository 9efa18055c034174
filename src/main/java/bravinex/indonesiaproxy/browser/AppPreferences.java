/*
 * Stores the app's settings in one private SharedPreferences file named after the app_name string
 * resource: a first-run flag, an ads flag, the chosen server's list position, address and port, a
 * page link and a PIN. Each setter writes one key through a shared editor and commits before
 * returning, and each getter reads the stored value or falls back to a fixed default for keys
 * never written.
 */
package bravinex.indonesiaproxy.browser;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    /**
     * Static but reassigned by every constructor; each instance sets it to the same resource
     * string, so all instances open the same preferences file.
     */
    private static String PREFS_NAME;

    private static final String First_Time = "First_Time";
    private static final String Ads = "Ads";
    private static final String Sel_Pos = "Sel_Pos";
    private static final String Sel_Link = "Sel_Link";
    private static final String Sel_Ip = "Sel_Ip";
    private static final String Sel_Port = "Sel_Port";
    private static final String PIN = "PIN";
    private final SharedPreferences preferences;
    /**
     * Created once and reused by every setter; commit() writes synchronously, so a getter called
     * right after a setter sees the new value.
     */
    private final SharedPreferences.Editor editor;

    public AppPreferences(Context context){
        PREFS_NAME = context.getResources().getString(R.string.app_name);
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void set_First_Time(boolean value) {
        editor.putBoolean(First_Time, value);
        editor.commit();
    }

    public void set_Ads(boolean value) {
        editor.putBoolean(Ads, value);
        editor.commit();
    }
    public void set_Sel_Pos(int value) {
        editor.putInt(Sel_Pos, value);
        editor.commit();
    }

    public void set_Sel_Link(String value) {
        editor.putString(Sel_Link, value);
        editor.commit();
    }

    public void set_PIN(String value) {
        editor.putString(PIN, value);
        editor.commit();
    }

    public void set_Sel_Port(int value) {
        editor.putInt(Sel_Port, value);
        editor.commit();
    }
    public void set_Sel_Ip(String value) {
        editor.putString(Sel_Ip, value);
        editor.commit();
    }

    public boolean get_First_Time() {
        // Defaults to true, so a fresh install counts as a first run until false is stored.
        return preferences.getBoolean(First_Time, true);
    }

    public boolean get_Ads() {
        return preferences.getBoolean(Ads, false);
    }

    public int get_Sel_Pos() {
        return preferences.getInt(Sel_Pos, 0);
    }

    public String get_Sel_Link() {
        // Fallback is the bundled home page asset, the same link ProxyServerActivity stores when a
        // server is picked.
        return preferences.getString(Sel_Link, "file:///android_asset/home.html");
    }

    public String get_Sel_Ip() {
        return preferences.getString(Sel_Ip, "203.0.113.10");
    }
    public int get_Sel_Port() {
        // Until a server is chosen, the address above and port 3128 are returned.
        return preferences.getInt(Sel_Port,3128);
    }
    public String get_PIN() {
        // Empty when no PIN has been saved, so no four-digit entry in PinActivity's verify mode
        // can match it.
        return preferences.getString(PIN,"");
    }
}
