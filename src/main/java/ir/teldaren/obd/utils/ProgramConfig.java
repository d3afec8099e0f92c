/*
 * Holds the app-wide settings read from preferences, the device type derived from them, and a
 * static helper that switches the app language. SetConfigPreferences copies each setting out of
 * ConfigActivity and then calls SetDeviceType, which needs connectionType already set and, for
 * online connections, OnlineDeviceType as well. SetLocate changes both the JVM default locale and
 * the resource configuration of the given context.
 */
package ir.teldaren.obd.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;

import ir.teldaren.obd.enums.ConnectionEnum;
import ir.teldaren.obd.enums.DeviceTypeEnum;
import ir.teldaren.obd.utils.cn.cnMan;

import java.util.Locale;

public class ProgramConfig {
    /**
     * Only SetDeviceType reads this, and only for the Online connection type. It is never set
     * here, so it must be assigned before that call or deviceType becomes null.
     */
    public DeviceTypeEnum OnlineDeviceType;
    public boolean isMakeData;
    public long makeSleep;
    public boolean AutoUpdateBcm;
    public String connectionType;
    /**
     * Language name as stored in preferences, such as "Persian"; it decides isLocateRTL.
     */
    public String Locate = "";
    public boolean AutoConnectState;
    public Typeface typeFace;
    public boolean WifiValidateState;
    public boolean isLocateRTL;
    public boolean ScreenLive;
    public  int fontLan;
    public  boolean LogeStorePhone;
    public DeviceTypeEnum deviceType;

    /**
     * Maps a language name to its locale code and applies it. The match is exact and
     * case-sensitive, so any other string, such as "persian", changes nothing.
     */
    public static void SetLocate(String lang, Context context) {
        Resources  res = context.getResources();
         Locale myLocale;
        G.debug("SetLocate",lang);
        switch (lang) {
            case "German":
                myLocale = new Locale("de");
                Locale.setDefault(myLocale);
                // A new Configuration holding only the locale is pushed into the context's
                // resources, so strings loaded afterwards come from that language's resources.
                Configuration config = new Configuration();
                config.locale = myLocale;
                 res.updateConfiguration(config, res.getDisplayMetrics());
                break;
            case "English":
                myLocale = new Locale("en");
                Locale.setDefault(myLocale);
                 config = new Configuration();
                config.locale = myLocale;
                context.getResources().updateConfiguration(config, res.getDisplayMetrics());
                break;

            case "Persian":
                myLocale = new Locale("fa");
                Locale.setDefault(myLocale);
                config = new Configuration();
                config.locale = myLocale;
                res.updateConfiguration(config, res.getDisplayMetrics());
                break;

            case "Chinese":
                myLocale = new Locale("zh");
                Locale.setDefault(myLocale);
                config = new Configuration();
                config.locale = myLocale;
                res.updateConfiguration(config, res.getDisplayMetrics());
                break;

            case "Portuguese":
                myLocale = new Locale("pt");
                Locale.setDefault(myLocale);
                config = new Configuration();
                config.locale = myLocale;
                res.updateConfiguration(config, context.getResources().getDisplayMetrics());

                break;

            case "Spanish":
                myLocale = new Locale("es");
                Locale.setDefault(myLocale);
                config = new Configuration();
                config.locale = myLocale;
                res.updateConfiguration(config, res.getDisplayMetrics());
                break;



        }

    }

    public void SetConfigPreferences()
    {
        this.connectionType=ConfigActivity.getConnectionType(G.prefs);
        SetDeviceType();
        this.Locate = ConfigActivity.getLocate(G.prefs);
        // Unlike its neighbours, this setting is written to the shared G.pc instance rather than
        // to this object; the two are the same only when this object is G.pc.
        G.pc.AutoConnectState = ConfigActivity.getAutoConnectState(G.prefs);
        this.typeFace = ConfigActivity.getTypeFace();
        this.isMakeData  =ConfigActivity.getIsMaket();

        // Persian is the only right-to-left language among those SetLocate handles; this test
        // ignores case, so "persian" also counts.
        this.isLocateRTL = Locate.equalsIgnoreCase("Persian");

        this.ScreenLive = ConfigActivity.getScreenWKUP(G.prefs);
        this.makeSleep = ConfigActivity.getMakDataSleep(G.prefs);

        this.WifiValidateState =ConfigActivity.getWifiValidateState();

        this.fontLan = ConfigActivity.getFontLan();

        this.LogeStorePhone= ConfigActivity.getLog_storage(G.prefs);
        this.AutoUpdateBcm = ConfigActivity.get_Auto_Update_bcm(G.prefs);

    }

    /**
     * Derives deviceType from connectionType, with ELM327 as the starting default.
     */
    public void SetDeviceType(){
        // Enum.valueOf throws if connectionType is null or does not exactly name a ConnectionEnum
        // constant, so SetConfigPreferences must fill it first.
        ConnectionEnum CnType = ConnectionEnum.valueOf(connectionType);
        DeviceTypeEnum dType =DeviceTypeEnum.ELM327;
        cnMan man=new cnMan();
        switch (CnType) {
            case Wifi_ASAN:
                dType =DeviceTypeEnum.TELDAREN_WIFI;
                break;
            case Wifi_OBD:
                dType =DeviceTypeEnum.ELM327;
                break;
            case Bluetooth:
                // The BCM22 check runs before the plain ASAN check, so a device that passes both
                // is classed as TELDAREN_BCM22. Anything that passes neither falls back to ELM327.
                if(man.IsBluetoothASANBCM22())
                    dType =DeviceTypeEnum.TELDAREN_BCM22;
                else if(man.IsBluetoothASAN())
                    dType =DeviceTypeEnum.TELDAREN ;
                else
                    dType =DeviceTypeEnum.ELM327;
                break;

            // Online mode takes whatever OnlineDeviceType holds, null included.
            case Online:
                dType =this.OnlineDeviceType;
                break;
        }
        this.deviceType =dType;
    }
}
