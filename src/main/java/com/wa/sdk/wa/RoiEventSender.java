/*
 * Replays pending server-side events on the device. checkAndSendEvents asks the server for this
 * user's waiting events and tracks each one through WATrackProxy. sendEventCallback then reports
 * the processed record IDs and their statuses back to the server. Both requests retry on error
 * after one second on the main thread, each with its own counter on this instance. The whole flow
 * is skipped when the online client parameter isOpenEventSend is 0.
 */
package com.wa.sdk.wa;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wa.sdk.common.http.HttpTask;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.core.WASdkOnlineParameter;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoiEventSender {

    /**
     * Retry counters for the check and callback requests. They are only ever incremented, so each
     * request type is retried at most four times over the lifetime of this sender.
     */
    private int checkRetryCount;
    private int sendRetryCount;

    /**
     * 发送事件回调
     *
     * @param eventRecordId 待补发事件的 ID 集合（逗号分隔）
     * @param status        补数上报结果的集合
     */
    private void sendEventCallback(final String eventRecordId, final String status) {
        // An empty ID or status list, as when the server returned no events, means there is
        // nothing to report, so no request is made.
        if (android.text.TextUtils.isEmpty(eventRecordId) || android.text.TextUtils.isEmpty(status)) return;

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("eventRecordId", eventRecordId);
        params.put("status", status);
        HashMap<String, Object> fullParams = HttpTask.getRequestParams(params, 2);

        HttpTask roiEventCheckCallbackTask = new HttpTask("/v1/event/send/send_event_callback.do",
                fullParams, new WACallback() {
            public void handleSuccess(int code, String msg, WAResult data) {
            }

            public void handleError(final int code, final String msg, final WAResult data, Throwable e) {
                // The retry is delayed by one second, posted to the main looper, and re-sends the
                // same ID and status strings.
                new Handler(Looper.getMainLooper()).postDelayed(() -> retry(code, msg, eventRecordId, status), 1000);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(int code, String msg, Object data, Throwable e) {
                handleError(code, msg, (WAResult) data, e);
            }

            @Override
            public void onSuccess(int code, String msg, Object data) {
                handleSuccess(code, msg, (WAResult) data);
            }

            private void retry(int code, String msg, String eventRecordId, String status) {
                sendRetryCount++;
                // The counter is incremented before the test, so the fifth failure on this
                // instance stops retrying.
                if (sendRetryCount < 5) {
                    LogUtil.v(LogTags.TAG, "RoiEvent", "sendEventCallback start retry, last request error:" + code + ", " + msg);
                    sendEventCallback(eventRecordId, status);
                }
            }
        });

        roiEventCheckCallbackTask.execute();
    }

    public void checkAndSendEvents() {

        //是否开启 事件补数
        int isOpenEventSend = WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenEventSend();
        // Any value other than 0 enables the flow.
        if (isOpenEventSend == 0) {
            LogUtil.d(LogTags.TAG, "RoiEvent", "function disable, isOpenEventSend:" + isOpenEventSend);
            return;
        }

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userId", WASdkProperties.getInstance().getUserId());
        // The user ID is read at the moment this method runs.
        HashMap<String, Object> fullParams = HttpTask.getRequestParams(params, 0);

        HttpTask roiEventCheckTask = new HttpTask("/v1/event/send/wait_send_event.do", fullParams,
                new WACallback() {
                    public void handleSuccess(int code, String msg, WAResult data) {
                        try {
                            StringBuilder eventRecordId = new StringBuilder();
                            StringBuilder status = new StringBuilder();

                            //获取到的数组
                            JSONArray array = ((JSONObject) data.getData()).getJSONArray("data");

                            for (int i = 0; i < array.length(); i++) {
                                String eventName;
                                double price;
                                String currencyType;
                                long eventRecordIdSingle;
                                WAEvent.Builder eventBuilder = new WAEvent.Builder();
                                JSONObject eventObject = array.getJSONObject(i);
                                eventName = eventObject.optString("eventName");
                                eventBuilder.setDefaultEventName(eventName);
                                eventRecordIdSingle = eventObject.optLong("eventRecordId");

                                // A comma goes before every ID except the first, and status gets a
                                // matching comma, so the two lists stay aligned. For example, IDs
                                // 11 and 12 give the strings 11,12 and 1,1.
                                if (!TextUtils.isEmpty(eventRecordId.toString())) {
                                    eventRecordId.append(",");
                                    status.append(",");
                                }
                                eventRecordId.append(eventRecordIdSingle);

                                JSONObject eventValue = eventObject.optJSONObject("eventParams");

                                if (eventValue != null) {
                                    // -1.0 marks a missing price, so a real price of exactly -1.0
                                    // is also left out of the event. An empty currency type is
                                    // likewise left out.
                                    price = eventValue.optDouble("price", -1.0);
                                    currencyType = eventValue.optString("currencyType");

                                    if (price != -1.0) {
                                        eventBuilder.addDefaultEventValue("price", price);
                                    }
                                    if (!TextUtils.isEmpty(currencyType)) {
                                        eventBuilder.addDefaultEventValue("currencyType", currencyType);
                                    }
                                }

                                WAEvent waEvent = eventBuilder.build();
                                WATrackProxy.trackEvent(WASdkProperties.getInstance().getApplicationContext(), waEvent);
                                // Each tracked event is marked with status 1.
                                status.append("1");
                            }
                            //调用发送事件回调
                            sendEventCallback(eventRecordId.toString(), status.toString());

                        } catch (JSONException e) {
                            LogUtil.e(LogTags.TAG, "RoiEvent", "checkAndSendEvent Json ParseError:" + LogUtil.getStackTrace(e));
                        }
                    }

                    public void handleError(int code, String msg, WAResult data, Throwable e) {
                        // Retries the whole check after one second on the main looper.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> retryCheck(code, msg), 1000);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(int code, String msg, Object data, Throwable e) {
                        handleError(code, msg, (WAResult) data, e);
                    }

                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        handleSuccess(code, msg, (WAResult) data);
                    }

                    private void retryCheck(int code, String msg) {
                        checkRetryCount++;
                        // Follows the same increment-then-test rule as the callback retry, which
                        // allows at most four retries.
                        if (checkRetryCount < 5) {
                            LogUtil.v(LogTags.TAG, "RoiEvent", "checkAndSendEvent start retry, last request error:" + code + ", " + msg);
                            checkAndSendEvents();
                        }
                    }
                });

        roiEventCheckTask.execute();
    }

}
