/*
 * Hosts the settings screen, whose fragment inflates the preference XML into the activity's
 * content, and offers static getters and setters for those values. Most getters read the
 * SharedPreferences passed in. getIsMaket, getWifiValidateState, getTypeFace and the schedule
 * methods use G.context instead, so G.context must be set before they run. Each getter passes its
 * own default, which it returns until the key has been written.
 */
package ir.teldaren.obd.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.core.content.res.ResourcesCompat;

import ir.teldaren.obd.R;

/**
 * The settings screen (res/xml/preferences.xml) and the getters that read its values from the
 * default shared preferences. Each default is the one that the app uses before the user sets it.
 */
public class ConfigActivity extends Activity {

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content puts the fragment where a content view would go, so the
        // activity needs no layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    private static SharedPreferences prefs() {
        // Reads the default preference file, which is the file the preference fragment writes to,
        // so the values set on the screen are the ones read here.
        return PreferenceManager.getDefaultSharedPreferences(G.context);
    }

    public static String getConnectionType(SharedPreferences prefs) {
        return prefs.getString("Connection_Type_preference", "Bluetooth");
    }

    /** The language's name, as languageEnum and R.array.local_item write it. */
    public static String getLocate(SharedPreferences prefs) {
        return prefs.getString("language_Select_preference", "Persian");
    }

    public static String getlocatationvalue(SharedPreferences prefs) {
        // Returns the same value as getLocate.
        return getLocate(prefs);
    }

    /** The Wi-Fi OBD adapter's address. */
    public static String getWifiObdIp(SharedPreferences prefs) {
        return prefs.getString("Wifi_OBD_IP_preference", "192.168.0.10");
    }

    /** The MQTT broker of the remote link; unset, each caller keeps the address that it gives. */
    public static String getMqttBroker(SharedPreferences prefs, String given) {
        return prefs.getString("Mqtt_Broker_preference", given);
    }

    public static boolean getAutoConnectState(SharedPreferences prefs) {
        return prefs.getBoolean("AutoConnect_preference", false);
    }

    public static boolean getScreenWKUP(SharedPreferences prefs) {
        return prefs.getBoolean("ScreenWKUP_preference", true);
    }

    public static boolean getLog_storage(SharedPreferences prefs) {
        return prefs.getBoolean("Log_storage_preference", true);
    }

    public static boolean get_Auto_Update_bcm(SharedPreferences prefs) {
        return prefs.getBoolean("Auto_Update_bcm_preference", false);
    }

    public static boolean getAutoRunSchedule(SharedPreferences prefs) {
        return prefs.getBoolean("AutoRunSchedule_preference", false);
    }

    public static long getMakDataSleep(SharedPreferences prefs) {
        // The preference holds text, so the number is parsed with G.to_int; while unset it reads
        // "0".
        return G.to_int(prefs.getString("MakDataSleep_preference", "0"));
    }

    public static boolean getExcelIsHorizontal(SharedPreferences prefs) {
        return prefs.getBoolean("ExcelHorizontal_preference", true);
    }

    public static boolean getIsMaket() {
        return prefs().getBoolean("MakData_preference", false);
    }

    public static boolean getWifiValidateState() {
        return prefs().getBoolean("WifiValidate_preference", false);
    }

    /** The font resource of the app's text (ResourcesCompat.getFont). */
    public static int getFontLan() {
        // Returns the same font whatever language is chosen.
        return R.font.app_font;
    }

    public static Typeface getTypeFace() {
        // Loads the font through ResourcesCompat from G.context on each call.
        return ResourcesCompat.getFont(G.context, getFontLan());
    }

    public static boolean getUnitInHUD(SharedPreferences prefs) {
        return prefs.getBoolean("UnitInHUD_preference", true);
    }

    public static void setUnitInHUD(SharedPreferences prefs, boolean show) {
        // apply writes to disk in the background, but the new value is visible at once to getters
        // that read the same SharedPreferences.
        prefs.edit().putBoolean("UnitInHUD_preference", show).apply();
    }

    public static int getBackHUDcolor(SharedPreferences prefs) {
        return prefs.getInt("BackHUDcolor_preference", Color.BLACK);
    }

    public static void setBackHUDcolor(SharedPreferences prefs, int color) {
        prefs.edit().putInt("BackHUDcolor_preference", color).apply();
    }

    public static boolean getHUDMirrorState(SharedPreferences prefs) {
        return prefs.getBoolean("HUDMirror_preference", false);
    }

    public static void setHUDMirrorState(SharedPreferences prefs, boolean mirror) {
        prefs.edit().putBoolean("HUDMirror_preference", mirror).apply();
    }

    /** The command groups that AutoClearFaultCodeService runs, as "group:eid" entries. */
    public static java.util.Set<String> getSchedule() {
        // A new TreeSet is made because the set that getStringSet returns must not be modified.
        // The copy also orders the entries by their text.
        return new java.util.TreeSet<>(prefs().getStringSet("Schedule_preference", new java.util.TreeSet<>()));
    }

    public static void addCmdGroupToSchedule(int group, int eid) {
        java.util.Set<String> s = getSchedule();
        // Adding an entry that already exists leaves the set unchanged, so each pair is scheduled
        // only once; for example, group 3 with eid 12 stores "3:12".
        s.add(group + ":" + eid);
        // The edited copy is stored as a new set object, so the change is actually saved.
        prefs().edit().putStringSet("Schedule_preference", s).apply();
    }
}
