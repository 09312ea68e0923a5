/*
 * WAResult subtype holding a zero-initialised code and an empty, untyped list.
 */
package com.wa.sdk.firebase;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class FirebaseResult extends WAResult {
    private int code = 0;
    private List items = new ArrayList();
}
