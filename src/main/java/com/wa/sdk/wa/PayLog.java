/*
 * Holds one payment log entry, made of a channel, a file name and a message, all fixed at
 * construction. A null or empty channel is stored as an empty string, so toString never prints
 * null for the channel.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.StringUtil;

public class PayLog {
    private String payChannel = "";
    private String filename;
    private String message;

    public PayLog(String payChannel, String filename, String message) {
        this.payChannel = StringUtil.isEmpty(payChannel) ? "" : payChannel;
        this.filename = filename;
        this.message = message;
    }

    public String getFilename() {
        return filename;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WAPayLog{" +
                "filename='" + filename + '\'' +
                ", payChannel='" + payChannel + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
