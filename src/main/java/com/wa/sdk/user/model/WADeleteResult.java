package com.wa.sdk.user.model;

/**
 * Deletion date of the account after applying for cancellation.
 */
public class WADeleteResult {

    /**
     * Both dates are kept as the strings passed in, with no parsing or format check. Either may be
     * null.
     */
    private String mApplyDate;
    private String mDeleteDate;

    /**
     * Creating a new WADeleteResult instance.
     * @param applyDate apply date <br>
     * @param deleteDate delete date <br>
     */
    public WADeleteResult(String applyDate, String deleteDate) {
        mApplyDate = applyDate;
        mDeleteDate = deleteDate;
    }

    public String getApplyDate() {
        return mApplyDate;
    }

    public String getDeleteDate() {
        return mDeleteDate;
    }

    public void setApplyDate(String applyDate) {
        mApplyDate = applyDate;
    }

    public void setDeleteDate(String deleteDate) {
        mDeleteDate = deleteDate;
    }

    @Override
    public String toString() {
        return "WADeleteResult{" +
                "mApplyDate='" + mApplyDate + '\'' +
                ", mDeleteDate='" + mDeleteDate + '\'' +
                '}';
    }
}
