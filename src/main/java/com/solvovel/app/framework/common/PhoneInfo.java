/*
 * Holds device and user details as strings in a plain bean whose setters store values as given,
 * except that the phone type and network type are turned from telephony constants into names. The
 * constructor presets the system to "android" and the brand to "generic"; every other field stays
 * null until set.
 */
package com.solvovel.app.framework.common;

import android.telephony.TelephonyManager;

/**
 * android APP手机信息 
 * 
 */
public class PhoneInfo {

    private String system;//系统
    private String userId;//用户的userId
    private String phoneNumber;//手机号码
    private String manufacturer;//厂家
    private String phoneBrand;//手机品牌
    private String phoneType;//手机制式，目前只识别GSM
    private String netWork;//网络类型，目前只识别UMTS
    private String imsi;//SIM卡号码
    private String sdkVersion;
    private String apiVersion;
    private String clientSerialNumber;
    
    private String imei;
    /**
     * These defaults apply only here; setSystem and setPhoneBrand can overwrite them, including
     * with null.
     */
    public PhoneInfo(){
        this.system = "android";
        this.phoneBrand = "generic";
    }
    
    
    public String getPhoneNumber() {
        return phoneNumber;
    }


    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    public String getSystem() {
        return system;
    }

    
    public void setSystem(String system) {
        this.system = system;
    }

    
    public String getImsi() {
        return imsi;
    }

    
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    
    public String getNetWork() {
        return netWork;
    }

    
    public void setNetWork(Integer type) {
        // The Integer is unboxed for the comparison, so null throws; only the UMTS constant stores
        // "UMTS", and any other value leaves the previous network name, null if none was set.
        if(type == TelephonyManager.NETWORK_TYPE_UMTS){
            this.netWork = "UMTS"; 
        }
    }

    
    public String getPhoneType() {
        return phoneType;
    }

    
    public void setPhoneType(Integer type) {
        // Same rule as setNetWork: only the GSM constant stores "GSM", any other value keeps the
        // old name, and null cannot be passed.
        if(type == TelephonyManager.PHONE_TYPE_GSM){
            this.phoneType = "GSM";
        }
    }

    
    public String getPhoneBrand() {
        return phoneBrand;
    }

    
    public void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    
    public String getSdkVersion() {
        return sdkVersion;
    }

    
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    
    public String getApiVersion() {
        return apiVersion;
    }

    
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    
    public String getManufacturer() {
        return manufacturer;
    }

    
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    
    public String getUserId() {
        return userId;
    }

    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    
    public String getClientSerialNumber() {
        return clientSerialNumber;
    }


    
    public void setClientSerialNumber(String clientSerialNumber) {
        this.clientSerialNumber = clientSerialNumber;
    }


    public String getImei() {
        return imei;
    }

    
    public void setImei(String imei) {
        this.imei = imei;
    }
    
    

    
}
