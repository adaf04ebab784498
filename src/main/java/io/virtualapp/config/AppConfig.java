/*
 * Holds process-wide settings behind one lazily built instance. Mode, alias, region, country, last
 * update time and the ad list live only in memory. The VIP, secret-zone and virtual-GPS flags and
 * the list of install records are also written to Prefs. The three flag getters read Prefs on each
 * call and use the field only as the default, so a stored value wins over the field's initial
 * false. The install list is loaded once in the constructor and rewritten in full under "UserList"
 * after each add or remove.
 */
package io.virtualapp.config;

import app.data.prefs.Prefs;

import com.blankj.utilcode.util.LogUtils;

import io.virtualapp.home.models.AdListBean;
import io.virtualapp.home.models.PrvInstallInfo;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    private static AppConfig instance       = null;
    public static final String VIP_YEAR_KEY = "vip_year";
    public static final String VIP_MONTH_ONE_KEY = "vip_month_one";
    public static final String VIP_VIRTUAL_GPS_KEY = "vip_virtual_gps";
    public static final String VIP_SECRET_ZONE_KEY = "vip_secret_zone";

    /**
     * Placed after the package name in the add-on APK file name, giving e.g.
     * "a.b200.addon.arm64.apk".
     */
    public static final int ADDON_CODE = 200;
    public static final String XIAOMI_CLONE_TAG = "Xiaomi_ParallelWhatsAppAccount";
    public static  final String CLONE_PACKAGE = "com.shark.multiple.whatsapp.accounts";
    public static final String XIAOMI_MARKET_PACKAGE = "com.xiaomi.market";
    public static final String XIAOMI_PICKS_PACKAGE = "com.xiaomi.mipicks";
    public String storeUrl                  = "https://play.google.com/store/apps/details?id=com.mobiorca.whatsaccount";
    public String featuredPackage           = "com.mobile.legends";

    private int mode;
    private String alias;
    /**
     * The constructor replaces this with the Prefs copy and passes this empty list as the default.
     */
    private List<PrvInstallInfo> installInfos = new ArrayList<>();
    private long lastUpdate = 0;
    private String region;
    private String  country;
    private boolean vip             = false;
    private boolean secretZoneOpen = false;
    private boolean virtualGpsOpen = false;
    private List<AdListBean.Data> adList;
    /**
     * Epoch milliseconds, compared with the clock in isBeforeDeadline.
     */
    public final static long EXPIRE_TIME = 1611028800000L; // 2021-01-19 04:00:00 UTC


    private AppConfig() {
        installInfos = Prefs.get("UserList", installInfos);
        // An empty stored list gets one placeholder record (package "0000000", user 1000), so the
        // list is never empty right after construction. The placeholder stays in memory only until
        // the next add or remove writes the list.
        if (installInfos.size() == 0) {
            installInfos.add(new PrvInstallInfo("0000000", 1000));
        }
    }

    /**
     * Creates the instance on first call. The re-check inside the lock stops two threads that both
     * saw null from each constructing one.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null)
                    instance = new AppConfig();
            }
        }
        return instance;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Stored under "OpenSeZone", the key that isSecretZoneOpen reads.
     */
    public void setSecretZoneOpen(boolean secretZoneOpen) {
        this.secretZoneOpen = secretZoneOpen;
        Prefs.put("OpenSeZone", this.secretZoneOpen);
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getMode() {
        return mode;
    }

    public String getAlias() {
        return alias;
    }

    public List<PrvInstallInfo> getInstallInfos() {
        return installInfos;
    }

    public long getLastUpdate(){
        return lastUpdate;
    }

    /**
     * True only while the current time is earlier than EXPIRE_TIME; an equal time counts as past.
     */
    public boolean isBeforeDeadline(){
        LogUtils.w("curr:" + System.currentTimeMillis() + ", verify:" + EXPIRE_TIME);
        return System.currentTimeMillis() < EXPIRE_TIME;
    }
    public boolean isSecretZoneOpen(){
        return Prefs.get("OpenSeZone", this.secretZoneOpen);
    }
    public boolean isVirtualGpsOpen(){
        return Prefs.get("OpenVirtualGPS", this.virtualGpsOpen);
    }
    public boolean isVip(){
        return Prefs.get("virtual_vip", vip);
    }

    /**
     * No duplicate check is done here; hasInstallInfo tests for a package and user pair.
     */
    public void addInstallInfo(PrvInstallInfo info) {
        installInfos.add(info);
        Prefs.put("UserList", installInfos);
    }

    public void setVip(boolean vip) {
        this.vip = vip;
        Prefs.put("virtual_vip", this.vip);
    }

    public void setCountry(String country){
        this.country = country;
    }

    /**
     * A record matches only when both the package name and the user id are equal.
     */
    public boolean hasInstallInfo(String packageName, int userId) {
        for (PrvInstallInfo info : installInfos) {
            if (info.getPackageName().equals(packageName) && info.getUserId() == userId) return true;
        }
        return false;
    }

    /**
     * Removes every matching record, not only the first. After a remove, index-- steps back so
     * that the element shifted into the freed slot is checked next. E.g. [A, A, B] removing A:
     * index 0 removes A and goes back to -1, then 0 removes the second A, and B stays. The list is
     * written even when nothing matched.
     */
    public void removeInstallInfo(String packageName, int userId){
        for (int index = 0; index < installInfos.size(); index++){
            PrvInstallInfo info = installInfos.get(index);
            if(info.getPackageName().equals(packageName) && info.getUserId() == userId){
                installInfos.remove(index--);
            }
        }
        Prefs.put("UserList", installInfos);
    }

    public String getRegion(){
        return region;
    }

    public String getCountry(){
        return country;
    }

    /**
     * Kept in memory only, so a new process starts at 0.
     */
    public void setLastUpdate(long timestamp){
        lastUpdate = timestamp;
    }

    public void setVirtualGpsOpen(boolean virtualGpsOpen) {
        this.virtualGpsOpen = virtualGpsOpen;
        Prefs.put("OpenVirtualGPS", virtualGpsOpen);
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public List<AdListBean.Data> getAdList() {
        return adList;
    }

    public void setAdList(List<AdListBean.Data> list) {
        adList = list;
    }
}
