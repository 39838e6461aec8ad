/*
 * Holds two token strings, an app token and a device token, with plain getters and setters and no
 * validation or derived values.
 */
package com.db.bean;

public class DeviceInformationBean {
    private String apptoken;
    private String devicetoken;

    public String getApptoken() {
        return apptoken;
    }

    public String getDevicetoken() {
        return devicetoken;
    }

    public void setApptoken(String apptoken) {
        this.apptoken = apptoken;
    }

    public void setDevicetoken(String devicetoken) {
        this.devicetoken = devicetoken;
    }

}
