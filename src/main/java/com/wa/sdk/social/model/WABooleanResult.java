/*
 * Collects named boolean flags on top of a WAResult status: callers add single pairs or whole
 * maps, then read one flag by key or take the backing map itself.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A result holding boolean values by key.
 */
public class WABooleanResult extends WAResult {

    private Map<String, Boolean> dataMap = new HashMap<>();

    public WABooleanResult() {
    }

    public WABooleanResult(int code, String message) {
        super(code, message);
    }

    /**
     * Keys that StringUtil.isEmpty reports as empty are dropped without notice; a repeated key
     * overwrites its earlier value.
     */
    public void addData(String key, boolean data) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        dataMap.put(key, data);
    }

    public void addDatas(Map<String, Boolean> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        dataMap.putAll(datas);
    }

    /**
     * An absent key yields false, so a missing flag and a stored false look the same to the
     * caller.
     */
    public boolean getData(String key) {
        if (dataMap.containsKey(key)) {
            return dataMap.get(key);
        }
        return false;
    }

    public Map<String, Boolean> getDatas() {
        return dataMap;
    }

    @Override
    public String toString() {
        return "WABooleanResult{" +
                "dataMap=" + dataMap +
                "} " + super.toString();
    }
}
