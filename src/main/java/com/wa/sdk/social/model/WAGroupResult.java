/*
 * Collects groups in a map keyed by group id with a WAResult status, so a later group with the
 * same id replaces the earlier one; getGroup looks one up and getGroups returns the map itself.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WAGroupResult extends WAResult {
    private Map<String, WAGroup> groups = new HashMap<>();

    public WAGroupResult() {
    }

    public WAGroupResult(int code, String message) {
        super(code, message);
    }

    /**
     * Null groups are skipped; a group whose id is null is stored under the null key, which
     * HashMap allows.
     */
    public void addGroup(WAGroup group) {
        if (group == null) {
            return;
        }
        this.groups.put(group.getGid(), group);
    }


    public void addGroups(Collection<WAGroup> groups) {
        if (groups == null || groups.isEmpty()) {
            return;
        }


        // For example, adding groups with ids "7", "9" and "7" leaves two entries, the second "7"
        // replacing the first.
        for (WAGroup group : groups) {
            this.groups.put(group.getGid(), group);
        }
    }

    /**
     * Get  group object through group id.
     */
    public WAGroup getGroup(String gid) {
        // An id with no entry gives null.
        if (groups.containsKey(gid)) {
            return groups.get(gid);
        }
        return null;
    }

    /**
     * Get all groups in the current group result.
     */
    public Map<String, WAGroup> getGroups() {
        return groups;
    }


    /**
     * Set all groups in the current group result.
     */

    public void setGroups(Map<String, WAGroup> groups) {
        this.groups = groups;
    }

    @Override
    public String toString() {
        return "WAGroupResult{" +
                "groups=" + groups +
                "} " + super.toString();
    }
}
