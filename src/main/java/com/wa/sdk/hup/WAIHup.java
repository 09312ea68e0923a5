/*
 * Declares the hot update contract: a component checks for an update, with or without a callback
 * that receives a WAUpdateInfo, and startUpdate takes such an info and reports through a String
 * callback.
 */
package com.wa.sdk.hup;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.hup.model.WAUpdateInfo;

/**
 * Base for the hot update component (module "HUP") created by reflection; subclasses need a
 * no-argument constructor.
 */
public abstract class WAIHup {

    public abstract void checkUpdate();

    public abstract void checkUpdate(WACallback<WAUpdateInfo> callback);

    public abstract void startUpdate(WAUpdateInfo updateInfo, WACallback<String> callback);
}
