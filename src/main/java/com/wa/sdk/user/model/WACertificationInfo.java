package com.wa.sdk.user.model;

/**
 * Result of user age and real-name authentication.
 */
public class WACertificationInfo {

    /**
     * The value -1 is the unset default, so it can be told apart from a real age or status of 0.
     */
    private int age = -1;

    /**
     * Defaults to -1 (query error) until set. The setter docs name 0 as not verified and 1 as
     * verified.
     */
    private int userRealNameStatus = -1;

    public int getAge() {
        return age;
    }

    /**
     *
     * @param age User age
     */
    public void setAge(int age) {
        this.age = age;
    }

    public int getUserRealNameStatus() {
        return userRealNameStatus;
    }

    /**
     *
     * @param userRealNameStatus User real name status, -1: query error, 0: not verified ,1:verified
     */
    public void setUserRealNameStatus(int userRealNameStatus) {
        this.userRealNameStatus = userRealNameStatus;
    }

    @Override
    public String toString() {
        return "WACertificationInfo{" +
                "userRealNameStatus=" + userRealNameStatus +
                ", age=" + age +
                "}" + super.toString();
    }
}
