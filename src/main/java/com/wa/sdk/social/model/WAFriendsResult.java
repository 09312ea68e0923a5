/*
 * Gathers users into a friend list with a WAResult status: addFriend takes one user and addFriends
 * a collection, and both append to the same list that getFriends returns directly.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WAUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * WAFriendsResult is on behalf of a list of WAUser.
 */
public class WAFriendsResult extends WAResult {

    private List<WAUser> friends = new ArrayList<>();

    public WAFriendsResult() {
    }

    public WAFriendsResult(int code, String message) {
        super(code, message);
    }


    /**
     * Null users are skipped, so single adds never put null into the list; duplicates are kept.
     */
    public void addFriend(WAUser friend) {
        if (friend == null) {
            return;
        }
        this.friends.add(friend);
    }


    /**
     * Add users to the friend list.
     *
     * @param friends the users.
     *
     */
    public void addFriends(Collection<WAUser> friends) {
        if (friends == null || friends.isEmpty()) {
            return;
        }

        // Recreates the list when setFriends left it null, so bulk adds still work after the list
        // was cleared that way.
        if (this.friends == null) {
            this.friends = new ArrayList<>();
        }

        this.friends.addAll(friends);
    }


    /**
     * Get friend list.
     *
     */
    public List<WAUser> getFriends() {
        return friends;
    }


    /**
     * Set friend list.
     *
     */

    public void setFriends(List<WAUser> friends) {
        this.friends = friends;
    }

    @Override
    public String toString() {
        return "GhwFriendsResult{" +
                "friends=" + friends +
                "} " + super.toString();
    }
}
