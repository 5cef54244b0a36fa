/*
 * Stores settings in the private SharedPreferences file named config: pressure and temperature
 * units, pressure and temperature thresholds, two MAC entries, a user string and several on/off
 * flags. Each setter opens a fresh editor from getEdit and commits synchronously, so the value is
 * written when the call returns. Getters return fixed defaults when a key is absent, with
 * threshold defaults taken from Constant. clean wipes everything except the user, MAC and privacy
 * policy entries.
 */
package com.galromex.bull.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.galromex.bull.lib.tire.Constant;

public class TireConfigPreference {

    protected Context mContext;

    protected SharedPreferences mPreferences;
    /**
     * Key strings for the stored entries; renaming one leaves values already written under the old
     * key unread.
     */
    private String DEVICE_MAC = "device_mac";
    private String PRESSURE_UNIT = "pressure_unit";
    private String FH_PRESSURE = "fh_pressure";
    private String FL_PRESSURE = "fl_pressure";
    private String RH_PRESSURE = "rh_pressure";
    private String RL_PRESSURE = "rl_pressure";
    private String TEMP_UNIT = "temp_unit";
    private String TEMP = "temp";
    private String SENSOR_MATCH = "sensor_match";
    private String LOCATION = "location";
    private String VOICE = "voice";
    private String MAC = "mac";
    private String DEBUG = "debug";
    private String USER = "user";
    private String PRIVACY_POLICY = "privacy_policy";

    public TireConfigPreference(Context context) {
         mPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new Editor on each call, so chained puts must stay on the same returned editor to
     * land in one commit.
     */
    public SharedPreferences.Editor getEdit() {
        return mPreferences.edit();
    }

    /**
     * An absent key reads as true here, as for location and voice; debug and privacy policy
     * default to false instead.
     */
    public boolean isSensorMatch() {
        return mPreferences.getBoolean(SENSOR_MATCH, true);
    }

    public void setSensorMatch(boolean isSensorMatch) {
        getEdit().putBoolean(SENSOR_MATCH, isSensorMatch).commit();
    }

    public void setDeviceMac(String mac) {
        getEdit().putString(DEVICE_MAC, mac).commit();
    }

    public String getDeviceMac() {
        return mPreferences.getString(DEVICE_MAC, "");
    }

    public void setLocation(boolean location) {
        getEdit().putBoolean(LOCATION, location).commit();
    }

    public boolean isLocation() {
        return mPreferences.getBoolean(LOCATION, true);
    }

    public void setVoice(boolean voice) {
        getEdit().putBoolean(VOICE, voice).commit();
    }

    public boolean isVoice() {
        return mPreferences.getBoolean(VOICE, true);
    }

    public void setPressureUnit(String pressureUnit) {
        getEdit().putString(PRESSURE_UNIT, pressureUnit).commit();
    }

    public String getPressureUnit() {
        return mPreferences.getString(PRESSURE_UNIT, "Bar");
    }

    public void setTempUnit(String unit) {
        getEdit().putString(TEMP_UNIT, unit).commit();
    }

    public String getTempUnit() {
        return mPreferences.getString(TEMP_UNIT, "℃");
    }

    /**
     * The casts truncate toward zero before storing, e.g. 2.9f becomes 2, and both bounds are
     * written in one commit.
     */
    public void setFPressure(float fl, float fh) {
        getEdit().putInt(FL_PRESSURE, (int) fl).putInt(FH_PRESSURE, (int) fh).commit();
    }

    public int getFhPressure() {
        return mPreferences.getInt(FH_PRESSURE, Constant.DEFAULT_MAX_PRESSURE);
    }

    public int getFlPressure() {
        return mPreferences.getInt(FL_PRESSURE, Constant.DEFAULT_MIN_PRESSURE);
    }

    public void setRPressure(float rl, float rh) {
        getEdit().putInt(RL_PRESSURE, (int) rl).putInt(RH_PRESSURE, (int) rh).commit();
    }

    public int getRhPressure() {
        return mPreferences.getInt(RH_PRESSURE, Constant.DEFAULT_MAX_PRESSURE);
    }

    public int getRlPressure() {
        return mPreferences.getInt(RL_PRESSURE, Constant.DEFAULT_MIN_PRESSURE);
    }

    public void setTemp(float temp) {
         getEdit().putInt(TEMP, (int) temp).commit();
    }

    public int getTemp() {
        return mPreferences.getInt(TEMP, Constant.DEFAULT_TEMP);
    }

    /**
     * Writes all five thresholds in a single commit, so they change together rather than one key
     * at a time.
     */
    public void  setThreshold(int fl, int fh, int rl, int rh, int temp) {
        getEdit().putInt(FL_PRESSURE, fl)
                .putInt(FH_PRESSURE, fh)
                .putInt(RL_PRESSURE, rl)
                .putInt(RH_PRESSURE, rh)
                .putInt(TEMP, temp).commit();
    }

    public void setMac(String mac) {
        getEdit().putString(MAC, mac).commit();
    }

    public String getMac() {
        return mPreferences.getString(MAC, "");
    }

    public void setDebug(boolean debug) {
        getEdit().putBoolean(DEBUG, debug).commit();
    }

    public boolean isDebug() {
        return mPreferences.getBoolean(DEBUG, false);
    }

    /**
     * Reads the user, both MAC entries and the privacy flag, clears the whole file, then writes
     * them back. Missing user or MAC entries come back as stored empty strings, while the privacy
     * flag is only rewritten when true, because its absent default is already false.
     */
    public void clean() {
        String user = getUset();
        String mac = getMac();
        String deviceMac = getDeviceMac();
        boolean privacyPolicy = getPrivacyPolicy();
        getEdit().clear().commit();

        saveUser(user);
        setMac(mac);
        setDeviceMac(deviceMac);
        if (privacyPolicy) {
            setPrivacyPolicy();
        }
    }

    public void saveUser(String user) {
        getEdit().putString(USER, user).commit();
    }

    public String getUset() {
        return mPreferences.getString(USER, "");
    }

    /**
     * Removes only the user entry; cleanMac drops both MAC keys in one commit.
     */
    public void cleanUser() {
        getEdit().remove(USER).commit();
    }

    public void cleanMac() {
        getEdit().remove(DEVICE_MAC).remove(MAC).commit();
    }

    public boolean getPrivacyPolicy() {
        return mPreferences.getBoolean(PRIVACY_POLICY, false);
    }

    /**
     * Only ever stores true; this class has no method that stores false.
     */
    public void setPrivacyPolicy() {
        getEdit().putBoolean(PRIVACY_POLICY, true).commit();
    }

}
