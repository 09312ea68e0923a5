/*
 * Extends WAResult with user center strings (info, user name, password, app name, server name and
 * recharge center domain) and implements Parcelable so the whole result, including WAResult's code
 * and message, can move between Android components. writeToParcel writes the code and message
 * first, then the six strings. The protected Parcel constructor, reached through CREATOR, reads
 * them back in that same order through the setters.
 */
package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of querying the user center.
 */
public class WAUserCenterResult extends WAResult implements Parcelable {

    /**
     * Static Creator required by Parcelable; createFromParcel hands the Parcel to the protected
     * constructor.
     */
    public static final Creator<WAUserCenterResult> CREATOR = new Creator<WAUserCenterResult>() {

        @Override
        public WAUserCenterResult createFromParcel(Parcel source) {
            return new WAUserCenterResult(source);
        }

        @Override
        public WAUserCenterResult[] newArray(int size) {
            return new WAUserCenterResult[size];
        }
    };

    private String userCenterInfo;
    private String userName;
    private String password;
    private String appName;
    private String serverName;
    private String rechargeCenterDomain;


    public WAUserCenterResult() {
    }

    /**
     * Reports an outcome with just a code and message; the six string fields stay null.
     */
    public WAUserCenterResult(int code, String message) {
        super(code, message);
    }

    protected WAUserCenterResult(Parcel in) {
        // Code and message are read first because writeToParcel writes them first; reading an int
        // where a string was written would misalign every later field.
        setCode(in.readInt());
        setMessage(in.readString());
        setUserCenterInfo(in.readString());
        setUserName(in.readString());
        setPassword(in.readString());
        setAppName(in.readString());
        setServerName(in.readString());
        setRechargeCenterDomain(in.readString());
    }

    /**
     * Fills only the info, user name and password; app name, server name and recharge center
     * domain stay null until set.
     */
    public WAUserCenterResult(String userCenterInfo, String userName, String password) {
        this.userCenterInfo = userCenterInfo;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppName() {
        return appName;
    }

    public String getPassword() {
        return password;
    }

    public String getRechargeCenterDomain() {
        return rechargeCenterDomain;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserCenterInfo() {
        return userCenterInfo;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRechargeCenterDomain(String rechargeCenterDomain) {
        this.rechargeCenterDomain = rechargeCenterDomain;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUserCenterInfo(String userCenterInfo) {
        this.userCenterInfo = userCenterInfo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Appends WAResult's own toString after the closing brace, so the parent's text follows
        // these six fields.
        return "WAUserCenterResult{" +
                "userCenterInfo='" + userCenterInfo + '\'' +
                ", userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", appName='" + appName + '\'' +
                ", serverName='" + serverName + '\'' +
                ", rechargeCenterDomain='" + rechargeCenterDomain + '\'' +
                '}' + super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reads through the getters rather than the fields, so a subclass that overrides a getter
        // changes what is written to the parcel.
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(getUserCenterInfo());
        dest.writeString(getUserName());
        dest.writeString(getPassword());
        dest.writeString(getAppName());
        dest.writeString(getServerName());
        dest.writeString(getRechargeCenterDomain());
    }
}
