/*
 * Reads and writes key-value settings in the app's default SharedPreferences, either through
 * static helpers that fetch the store and a fresh Editor on every call, or through an instance
 * that keeps one store and one Editor from construction. Every write ends in commit(), so the
 * change is stored before the method returns. The named keys fall into two groups that do not
 * overlap: user and setting values cleared by logoutPref, and target and playback state cleared by
 * loginInit.
 */
package com.dalviza.Util.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.dalviza.Util.CustomLog;

public class PrefUtil {

    public static String KEY_USER_ID = "KEY_USER_ID";
    public static String AUTO_LOGIN_ID = "AUTO_LOGIN_ID";

    /**
     * Setting values that logoutPref removes together with the user id and the auto-login id.
     */
    public static String SETTING_VALUE_CAL = "SETTING_VALUE_CAL";
    public static String SETTING_VALUE_DIST = "SETTING_VALUE_DIST";
    public static String SETTING_VALUE_TIME = "SETTING_VALUE_TIME";

    /**
     * Daily target keys appear in neither remove list, so only removePref or a full clear drops
     * them.
     */
    public static String SETTING_AVERYDAY_TARGET_DIST = "SETTING_AVERYDAY_TARGET_DIST";
    public static String SETTING_AVERYDAY_TARGET_TIME = "SETTING_AVERYDAY_TARGET_TIME";
    public static String SETTING_AVERYDAY_TARGET_CAL = "SETTING_AVERYDAY_TARGET_CAL";

    /**
     * Target and playback-state keys; loginInit removes exactly these six.
     */
    public static String CURRENT_SETTING_TARGET = "CURRENT_SETTING_TARGET";
    public static String APP_TARGET_SPEED = "APP_TARGET_SPEED";
    public static String APP_TARGET_SPEED_LEVEL = "APP_TARGET_SPEED_LEVEL";
    public static String APP_TARGET_TICK_TIME = "APP_TARGET_TICK_TIME";
    public static String APP_TARGET_IS_PAUSE = "APP_TARGET_IS_PAUSE";
    public static String APP_TARGET_IS_PLAY = "APP_TARGET_IS_PLAY";

    private final SharedPreferences pref;
    /**
     * Created once in the constructor; every instance write goes through it, so each commit also
     * writes any edit still pending on this editor.
     */
    private final Editor editor;



    public PrefUtil (Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        editor = pref.edit();
    }


    /**
     * The five removals are batched on one editor and applied by a single commit; any exception is
     * swallowed and printed only when debug logging is on.
     */
    public static void logoutPref(Context con) {
        try {
            Editor pref = PreferenceManager.getDefaultSharedPreferences(con).edit();
            pref.remove(KEY_USER_ID);// key 값에 해당하는 데이터를 지운다.
            pref.remove(SETTING_VALUE_CAL);
            pref.remove(SETTING_VALUE_DIST);
            pref.remove(SETTING_VALUE_TIME);
            pref.remove(AUTO_LOGIN_ID);
            pref.commit();
        } catch (Exception e) {
            if(CustomLog.isDebug)
                e.printStackTrace();
        }
    }

    public static void loginInit(Context con) {
        try {
            Editor pref = PreferenceManager.getDefaultSharedPreferences(con).edit();
            pref.remove(CURRENT_SETTING_TARGET);
            pref.remove(APP_TARGET_SPEED);
            pref.remove(APP_TARGET_SPEED_LEVEL);
            pref.remove(APP_TARGET_TICK_TIME);
            pref.remove(APP_TARGET_IS_PAUSE);
            pref.remove(APP_TARGET_IS_PLAY);
            pref.commit();
        }
        catch (Exception e) {
            if(CustomLog.isDebug)
                e.printStackTrace();
        }
    }

    public static void setPrefDataYN(Context con, String key, Boolean value) {
        Editor pref = PreferenceManager.getDefaultSharedPreferences(con).edit();
        pref.putBoolean(key, value);
        pref.commit();
    }

    /**
     * Returns df only when the key is absent; if the key holds a String written by setPrefData,
     * getBoolean throws ClassCastException.
     */
    public static Boolean getPrefDataYN(Context con, String key, Boolean df) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        return pref.getBoolean(key, df);
    }

    public static void setPrefData(Context con, String key, String value) {
        Editor pref = PreferenceManager.getDefaultSharedPreferences(con).edit();
        pref.putString(key, value);
        pref.commit();
    }

    public static String getPrefData(Context con, String key, String df) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        return pref.getString(key, df);
    }

    /**
     * Also true when the stored value has the other type, so it does not promise that a typed
     * getter will succeed.
     */
    public static Boolean containData(Context con, String key) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        return pref.contains(key);
    }

    public static void removePref(Context con, String key) {
        try {
            Editor pref = PreferenceManager.getDefaultSharedPreferences(con).edit();
            pref.remove(key);// key 값에 해당하는 데이터를 지운다.
            pref.commit();
        } catch (Exception e) {
            if(CustomLog.isDebug)
                e.printStackTrace();
        }
    }

    /**
     * Clears every key in the default store, including keys this class never names.
     */
    public static void removeAllPref(Context con) {
        try {
            Editor pref = PreferenceManager.getDefaultSharedPreferences(con).edit();
            pref.clear();// 전체 데이터를 지운다.
            pref.commit();

        } catch (Exception e) {
            if(CustomLog.isDebug)
                e.printStackTrace();
        }
    }





    /**
     * Uses the same default store as the static helpers, so both paths see each other's committed
     * writes.
     */
    public String getPrefData(String key, String df) {
        return pref.getString(key, df);
    }

    public void setPrefData(String key ,String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void removePref(String key){
        try {
            editor.remove(key);// key 값에 해당하는 데이터를 지운다.
            editor.commit();
        } catch (Exception e) {
            if(CustomLog.isDebug)
                e.printStackTrace();
        }
    }

    /**
     * Same effect as removeAllPref, but through the shared editor and with no exception handling.
     */
    public void removePref(){
        editor.clear();
        editor.commit();
    }



}
