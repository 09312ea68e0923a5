/*
 * Carries a list of game request records with a WAResult status; addRequests appends in bulk,
 * while the getter and setter hand out or replace the list object itself rather than a copy.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WAFBGameRequestResult  extends WAResult {
    private List<WAFBGameRequestData> requests = new ArrayList<>();


    public void addRequests(Collection<WAFBGameRequestData> requests) {
        if (requests  == null || requests.isEmpty()) {
            return;
        }

        // setRequests may have stored null, so the list is recreated here before appending.
        if (this.requests == null) {
            this.requests = new ArrayList<>();
        }

        this.requests.addAll(requests);
    }


    /**
     * Get  app request list.
     *
     */
    public List<WAFBGameRequestData> getRequests() {
        return requests;
    }


    /**
     * Set app request list.
     */

    public void setRequests(List<WAFBGameRequestData> requests) {
        this.requests = requests;
    }

    @Override
    public String toString() {
        return "GhwAppRequestResult{" +
                "requests=" + requests +
                "} " + super.toString();
    }
}
