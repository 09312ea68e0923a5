/*
 * Posts one tracking event as a JSON body to the address in the inherited sourceName and turns the
 * HTTP reply into a WAResult. handleEvent opens the connection, writes the event, reads the whole
 * reply, then takes the status code. A malformed address surfaces as WASdkException and any other
 * failure as SdkException2, and the finally block releases streams and connection either way.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.track.model.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class HttpTrackSender extends TrackEventHandler {

    /**
     * 连接的超时时间
     */
    private int connectTimeout;

    /**
     * connectTimeout goes straight to setConnectTimeout, so it is in milliseconds; the read
     * timeout stays fixed at 8000 ms.
     */
    public HttpTrackSender(int connectTimeout) {
        super();
        this.connectTimeout = connectTimeout;
    }

    @Override
    public WAResult handleEvent(Event event) throws WASdkException, SdkException2 {
        WAResult ret = new WAResult<>();
        HttpURLConnection connection = null;
        OutputStream os = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            URL url = new URL(sourceName);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");// 设置请求类型为POST
            connection.setConnectTimeout(connectTimeout);//设置连接超时时间
            connection.setReadTimeout(8000);//设置读取超时时间
            connection.setRequestProperty("Content-Type",
                    "application/json;charset=utf8");
            connection.setDoInput(true);
            connection.setDoOutput(true);//设置是否发送数据
            // The event's toString output is the request body, sent as UTF-8 bytes to match the
            // Content-Type charset.
            String data = event.toString();
            LogUtil.v(LogTags.TAG, "WASdkTrack--url:" + sourceName
                    + "\nEventName:" + event.getEvent()
                    + "\nRequest data: "
                    + data);
            os = connection.getOutputStream();
            os.write(data.getBytes("UTF-8"));
            os.flush();
            is = connection.getInputStream();
            // The reply is copied in 16 KB chunks until read returns -1, so the stream grows to
            // the full body size despite its initial capacity of 1.
            bos = new ByteArrayOutputStream(1);
            byte[] buffer = new byte[16384];
            int li;
            while ((li = is.read(buffer)) != -1) {
                bos.write(buffer, 0, li);
            }
            bos.flush();
            byte[] result = bos.toByteArray();
            String dataResult = new String(result, "UTF-8");
            int code = connection.getResponseCode();//获取返回码
            ret.setCode(code);
            // On status 200 the message is the HTTP reason phrase; otherwise the body is parsed as
            // JSON and its errmsg used, or an empty string if that field is absent. A non-JSON
            // body throws and ends in SdkException2.
            ret.setMessage(200 == ret.getCode() ? connection.getResponseMessage()
                    : new JSONObject(dataResult).optString("errmsg"));
        } catch (MalformedURLException e) {
            ret.setCode(0);
            ret.setMessage(e.getMessage());
            throw new WASdkException(e.getMessage(), e);
        } catch (Exception e) {
            ret.setCode(0);
            ret.setMessage(e.getMessage());
            throw new SdkException2(e.getMessage(), e);
        } finally {
            // Each close is tried on its own, so one failing close does not skip the others or the
            // disconnect.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ret;
    }
}
