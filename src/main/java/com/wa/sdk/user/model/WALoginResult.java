package com.wa.sdk.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of the user logging in.
 */
public final class WALoginResult extends WAResult implements Parcelable {

    /**
     * Used by Android to rebuild instances from a Parcel. It delegates to the private Parcel
     * constructor.
     */
    public static final Creator<WALoginResult> CREATOR = new Creator<WALoginResult>() {

        @Override
        public WALoginResult createFromParcel(Parcel source) {
            return new WALoginResult(source);
        }

        @Override
        public WALoginResult[] newArray(int size) {
            return new WALoginResult[size];
        }
    };
    private String userId;
    private String token;
    private String platformUserId;
    private String platformToken;
    private String platform;
    private boolean isBindMobile;
    private boolean isFirstLogin;
    private String userFlag;
    private boolean isBindUser;
    private int isBindAccount;
    private int isGuestAccount;
    /**
     * The deprecated status fields still travel through the parcel. Removing them breaks the read
     * and write order.
     */
    @Deprecated
    private int userStatus = 1;
    @Deprecated
    private int loginRna = 0;
    @Deprecated
    private int paymentRna = 0;
    /**
     * The value -1 is the default for query error, unlike the deprecated fields, which default to
     * 1 and 0.
     */
    private int userRealNameStatus = -1;
    private int age = -1;
    private int gameAddiction = -1;

    /**
     * Defaults to 0 and deleteDate to null when the server gives neither.
     */
    private int applyDeleteStatus;

    private String deleteDate;

    /**
     * Creating a new WALoginResult instance.
     *
     * @param userId        Encrypted GHW user_id, or JWT for V2.
     * @param token         Token used for verify.
     * @param platformUserId Third party account id.
     * @param platformToken Third party token.
     * @param platform      Third party platform, e.g. `ghw`, `facebook`, `google`.
     */
    public WALoginResult(String userId, String token, String platformUserId, String platformToken, String platform) {
        this.userId = userId;
        this.token = token;
        this.platformUserId = platformUserId;
        this.platformToken = platformToken;
        this.platform = platform;
    }

    public WALoginResult() {
    }

    /**
     * The read order must match writeToParcel field for field. Adding, removing or reordering a
     * read without the matching write shifts every later value. Booleans arrive as ints, and only
     * 1 reads as true.
     */
    private WALoginResult(Parcel source) {
        // Code and message from WAResult come first because writeToParcel writes them first.
        setCode(source.readInt());
        setMessage(source.readString());
        this.userId = source.readString();
        this.token = source.readString();
        this.platformUserId = source.readString();
        this.platformToken = source.readString();
        this.platform = source.readString();
        this.isBindMobile = source.readInt() == 1;
        this.isFirstLogin = source.readInt() == 1;
        this.userStatus = source.readInt();
        this.loginRna = source.readInt();
        this.paymentRna = source.readInt();
        this.userFlag = source.readString();
        this.isBindUser = source.readInt() == 1;
        this.userRealNameStatus = source.readInt();
        this.isBindAccount = source.readInt();
        this.isGuestAccount = source.readInt();
        this.age = source.readInt();
        this.gameAddiction = source.readInt();

        // The account-deletion fields are last in the stream. New fields belong after them, on
        // both sides.
        this.applyDeleteStatus = source.readInt();
        this.deleteDate = source.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAge() {return age;}

    public int getApplyDeleteStatus() { return applyDeleteStatus; }

    public String getDeleteDate() { return deleteDate; }

    public int getGameAddiction() {return gameAddiction;}

    public int getIsBindAccount() {
        return isBindAccount;
    }

    public int getIsGuestAccount() {
        return isGuestAccount;
    }

    public int getLoginRna() {
        return loginRna;
    }

    public int getPaymentRna() {
        return paymentRna;
    }

    /**
     * Get account platform
     * @return account platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Get the account token
     * @return account token
     */
    public String getPlatformToken() {
        return platformToken;
    }

    /**
     * Get the id of the account
     * @return  Get the id of the account
     */
    public String getPlatformUserId() {
        return platformUserId;
    }

    /**
     * Get the token of the user
     * @return the token of the user
     */
    public String getToken() {
        return token;
    }

    public String getUserFlag() {
        return userFlag;
    }

    /**
     * Get the user id<br>
     * @return the user id
     */
    public String getUserId() {
        return userId;
    }

    public int getUserRealNameStatus(){return userRealNameStatus;}

    public int getUserStatus() {
        return userStatus;
    }

    public boolean isBindMobile() {
        return isBindMobile;
    }

    public boolean isBindUser() {
        return isBindUser;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    /**
     * Set the user age
     * @param age user age
     */
    public void setAge(int age) {
        this.age = age;
    }

    public void setApplyDeleteStatus(int applyDeleteStatus) {
        this.applyDeleteStatus = applyDeleteStatus;
    }

    /**
     *
     * @param isBindMobile If the mobile number is bound
     */
    public void setBindMobile(boolean isBindMobile) {
        this.isBindMobile = isBindMobile;
    }

    /**
     *
     * @param isBindUser If the user is a new login
     */
    public void setBindUser(boolean isBindUser) {
        this.isBindUser = isBindUser;
    }

    public void setDeleteDate(String deleteDate) {
        this.deleteDate = deleteDate;
    }

    /**
     *
     * @param isFirstLogin Whether it is first login
     */
    public void setFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    /**
     *
     * @param gameAddiction Game addiction, .-1: query error, 0: not addicted ,1:addicted
     */
    public void setGameAddiction(int gameAddiction) {
        this.gameAddiction = gameAddiction;
    }

    /**
     *
     * @param isBindAccount If the account is registered, 1: registered 0: guest
     */
    public void setIsBindAccount(int isBindAccount) {
        this.isBindAccount = isBindAccount;
    }

    /**
     *
     * @param isGuestAccount Whether using a guest account
     */
    public void setIsGuestAccount(int isGuestAccount) {
        this.isGuestAccount = isGuestAccount;
    }

    /**
     *
     * @param loginRna Login account real-name authentication status.-1: query error, 0: not verified ,1:verified, 2:account restricted
     */
    public void setLoginRna(int loginRna) {
        this.loginRna = loginRna;
    }

    /**
     *
     * @param paymentRna Real-name authentication status of the paying user.-1: query error, 0: not verified ,1:verified. 2:account restricted
     */
    public void setPaymentRna(int paymentRna) {
        this.paymentRna = paymentRna;
    }

    /**
     *
     * @param platform The platform used to create the game account
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     *
     * @param platformToken The token of the account after being created
     */
    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    /**
     *
     * @param platformUserId The id of the account after being created
     */
    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }

    /**
     *
     * @param token Login token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     *
     * @param userFlag Region
     */
    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    /**
     *
     * @param userId User id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     *
     * @param userRealNameStatus User real name status, -1: query error, 0: not verified ,1:verified
     */
    public void setUserRealNameStatus(int userRealNameStatus) {
        this.userRealNameStatus = userRealNameStatus;
    }

    /**
     *
     * @param userStatus Login user status, -1: query error, 0: not cerificated ,1:verified
     */
    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    @Override
    public String toString() {
        return "WALoginResult{" +
                "userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", platformUserId='" + platformUserId + '\'' +
                ", platformToken='" + platformToken + '\'' +
                ", platform='" + platform + '\'' +
                ", isBindMobile=" + isBindMobile +
                ", isFirstLogin=" + isFirstLogin +
                ", userFlag='" + userFlag + '\'' +
                ", isBindUser=" + isBindUser +
                ", isBindAccount=" + isBindAccount +
                ", isGuestAccount=" + isGuestAccount +
                ", userStatus=" + userStatus +
                ", loginRna=" + loginRna +
                ", paymentRna=" + paymentRna +
                ", userRealNameStatus=" + userRealNameStatus +
                ", age=" + age +
                ", gameAddiction=" + gameAddiction +
                ", applyDeleteStatus=" + applyDeleteStatus +
                ", deleteDate=" + deleteDate +
                '}' + super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in exactly the order the Parcel constructor reads. Booleans are stored as 1 or 0.
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(this.userId);
        dest.writeString(this.token);
        dest.writeString(this.platformUserId);
        dest.writeString(this.platformToken);
        dest.writeString(this.platform);
        dest.writeInt(this.isBindMobile ? 1 : 0);
        dest.writeInt(this.isFirstLogin ? 1 : 0);
        dest.writeInt(this.userStatus);
        dest.writeInt(this.loginRna);
        dest.writeInt(this.paymentRna);
        dest.writeString(this.userFlag);
        dest.writeInt(this.isBindUser ? 1 : 0);
        // Same order as the Parcel constructor reads them
        dest.writeInt(this.userRealNameStatus);
        dest.writeInt(this.isBindAccount);
        dest.writeInt(this.isGuestAccount);
        dest.writeInt(this.age);
        dest.writeInt(this.gameAddiction);
        dest.writeInt(this.applyDeleteStatus);
        dest.writeString(this.deleteDate);
    }
}
