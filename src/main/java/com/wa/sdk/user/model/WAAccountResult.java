/*
 * Extends WAResult with a list of bound accounts that starts empty and grows through add.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of querying the accounts bound to the logged-in user.
 */
public class WAAccountResult extends WAResult {

    /**
     * getAccounts returns this list itself, not a copy, so a caller's changes show up in the
     * result.
     */
    private final List<WAAccount> accounts = new ArrayList<>();

    public void add(WAAccount account) {
        accounts.add(account);
    }

    public List<WAAccount> getAccounts() {
        return accounts;
    }

    @Override
    public String toString() {
        return "WAAccountResult{accounts=" + accounts + ", " + super.toString() + "}";
    }
}
