/*
 * Base for handlers that turn an Event into a WAResult. sourceName is static, so calling
 * setSourceName on any instance changes it for all handlers.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.model.Event;

import java.io.Serializable;

//事件处理抽象类
public abstract  class TrackEventHandler implements Serializable {

    protected static String sourceName = "";

    //处理事件并返回结果
    public abstract WAResult handleEvent(Event event) throws WASdkException, SdkException2;

    public void setSourceName(String sourceName) {
        TrackEventHandler.sourceName = sourceName;
    }
}
