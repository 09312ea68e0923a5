package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The result to sent gift.
 */
public class WAGiftingResult extends WAResult {



    /**
     * The request id.
     */
    private String requestId;

    /**
     * The recipients user ids.
     */
    private List<String> recipients = new ArrayList<>();

    /**
     * Get the recipients user ids
     * @return the user ids
     */
    public List<String> getRecipients() {
        // Returns the live list, which starts empty and becomes null only through
        // setRecipients(null).
        return recipients;
    }

    /**
     * Get request id
     * @return the request id
     */
    public String getRequestId() {
        return requestId;
    }

    /**
     * Set the recipients user ids
     * @param recipients user ids
     */
    public void setRecipients(List<String> recipients) {
        // Keeps the caller's list object itself, so later changes by the caller show up here.
        this.recipients = recipients;
    }

    /**
     * Set the request id
     * @param requestId request id
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        // The label printed here is the invite result's name, not this class's name.
        return "WAInviteResult{" +
                "requestId='" + requestId + '\'' +
                ",recipients ="+ recipients +
                "} " + super.toString();
    }

}
