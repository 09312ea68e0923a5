/*
 * Wraps a result whose data is a list of login ways; the list starts empty and grows only through
 * addData. The size field is set on its own and is independent of how many ways were added.
 */
package com.wa.sdk.wa.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Result of the login way query: the size the server reports and the login ways in server order.
 */
public class WASdkLoginTypeResult extends WAResult<Collection<WASdkLoginType>> {

    private int size;

    public WASdkLoginTypeResult() {
        setData(new ArrayList<WASdkLoginType>());
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void addData(WASdkLoginType loginType) {
        getData().add(loginType);
    }
}
