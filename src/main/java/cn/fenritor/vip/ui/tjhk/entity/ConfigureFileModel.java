/*
 * Mutable Serializable holder for twenty string settings: application and company identifiers,
 * default city codes and names for flight, hotel and train searches, a URL, key, phone, version
 * values, an account and the other named values. Every field starts null. Each field is read and
 * written only through its own getter and setter, which store and return the reference as given,
 * with no validation or defaulting. No serialVersionUID is declared, so Java derives one from the
 * class shape. Adding, removing or retyping a field changes it, and instances serialized before
 * the change no longer deserialize.
 */
package cn.fenritor.vip.ui.tjhk.entity;

import java.io.Serializable;

public class ConfigureFileModel implements Serializable {
    private String appName;
    private String compId;
    /**
     * Each default city is kept as a separate code and name pair, and the train one also has a
     * spell value. The setters don't tie these together, so a caller changing one must also set
     * its partners, or they will disagree.
     */
    private String flightDefaultCityCode;
    private String flightDefaultCityName;
    private String hotelDefaultCityCode;
    private String hotelDefaultCityName;
    private String key;
    private String phone;
    private String trainDefaultCityCode;
    private String trainDefaultCityName;
    private String trainDefaultCitySpell;
    private String url;
    private String vdmsCompId;
    private String webSiteCode;
    private String wxAppId;
    private String wxxtfwdz;
    private String cmbCallbackUrl;
    /**
     * Both version values are plain strings. Nothing here parses or compares them, so any numeric
     * ordering has to be done by the caller after converting.
     */
    private String versionName;
    private String versionCode;
    private String account;

    public String getWxxtfwdz() {
        return wxxtfwdz;
    }

    public void setWxxtfwdz(String wxxtfwdz) {
        this.wxxtfwdz = wxxtfwdz;
    }

    public String getCmbCallbackUrl() {
        return cmbCallbackUrl;
    }

    public void setCmbCallbackUrl(String cmbCallbackUrl) {
        this.cmbCallbackUrl = cmbCallbackUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getFlightDefaultCityCode() {
        return flightDefaultCityCode;
    }

    public void setFlightDefaultCityCode(String flightDefaultCityCode) {
        this.flightDefaultCityCode = flightDefaultCityCode;
    }

    public String getFlightDefaultCityName() {
        return flightDefaultCityName;
    }

    public void setFlightDefaultCityName(String flightDefaultCityName) {
        this.flightDefaultCityName = flightDefaultCityName;
    }

    public String getHotelDefaultCityCode() {
        return hotelDefaultCityCode;
    }

    public void setHotelDefaultCityCode(String hotelDefaultCityCode) {
        this.hotelDefaultCityCode = hotelDefaultCityCode;
    }

    public String getHotelDefaultCityName() {
        return hotelDefaultCityName;
    }

    public void setHotelDefaultCityName(String hotelDefaultCityName) {
        this.hotelDefaultCityName = hotelDefaultCityName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTrainDefaultCityCode() {
        return trainDefaultCityCode;
    }

    public void setTrainDefaultCityCode(String trainDefaultCityCode) {
        this.trainDefaultCityCode = trainDefaultCityCode;
    }

    public String getTrainDefaultCityName() {
        return trainDefaultCityName;
    }

    public void setTrainDefaultCityName(String trainDefaultCityName) {
        this.trainDefaultCityName = trainDefaultCityName;
    }

    public String getTrainDefaultCitySpell() {
        return trainDefaultCitySpell;
    }

    public void setTrainDefaultCitySpell(String trainDefaultCitySpell) {
        this.trainDefaultCitySpell = trainDefaultCitySpell;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVdmsCompId() {
        return vdmsCompId;
    }

    public void setVdmsCompId(String vdmsCompId) {
        this.vdmsCompId = vdmsCompId;
    }

    public String getWebSiteCode() {
        return webSiteCode;
    }

    public void setWebSiteCode(String webSiteCode) {
        this.webSiteCode = webSiteCode;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }
}
