/*
 * Sends one-shot GET or POST requests through HttpURLConnection and wraps the status code, status
 * message and body text in an HttpResult. Both request methods build their parameter text with
 * getParamsString, which sorts keys, URL-encodes values and keeps empty values. Both read the body
 * with readFromStream. On EOFException or FileNotFoundException they read the error stream
 * instead, so a server error body still comes back as a result. Other IOExceptions reach the
 * caller. Each call opens and disconnects its own connection, so calls share only the constants.
 */
package com.wa.sdk.common.http;

import android.text.TextUtils;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 通用HttpRequest类封装了几个静态方法，用于一次通过HTTP协议请求服务器，并获取响应。
 */
public final class HttpRequest {

    /**
     * Connection timeout: milliseconds.
     */
    private static final int CONNECTION_TIMEOUT = 10000;
    /**
     * Read timeout: milliseconds.
     */
    private static final int READ_TIMEOUT = 10000;
    /**
     * The default charset: UTF-8.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Http read buffer: 8k.
     */
    private final static int HTTP_BUFFER_SIZE = 8 * 1024;

    /**
     * 该方法用于发起一个http协议的GET请求，并获得服务器的响应内容。
     *
     * @param logTag - TAG of log output when trace the http connection
     * @param url    - 请求的URL地址
     * @param params - 组装GET请求串的参数
     * @return 服务器响应的参数封装对象
     * @throws IOException if the request fails
     */
    public static HttpResult<String> httpGetRequest(String logTag, String url, Map<String, Object> params) throws IOException {
        // An empty or null tag falls back to a fixed default tag, so later log calls always get a
        // non-empty tag.
        logTag = (StringUtil.isEmpty(logTag)) ? "WA_INTERFACE_4.3.0" : logTag;
        String notice = "HttpRequest-GET\nUrl: " + url + "\n";
        LogUtil.d(logTag, "HttpRequest-GET\nStart-url: " + url);
        // 根据参数组装GET请求串
        if (params != null && !params.isEmpty()) {
            String paramsStr = getParamsString(params, true, true);
            LogUtil.d(logTag, notice + "Param: " + paramsStr);
            // Uses "&" when the URL already carries a query and "?" otherwise; for example,
            // "a?x=1" plus "k=v" gives "a?x=1&k=v".
            url = url + (url.contains("?") ? "&" : "?") + paramsStr;
        }
        // 根据URL串创建URL实例
        URL realURL = new URL(url);
        HttpURLConnection connection = null;
        try {
            // 通过URL对象获取HTTP连接对象
            connection = (HttpURLConnection) realURL.openConnection();
            // 设置HTTP请求方式：GET
            connection.setRequestMethod("GET");
            // 设置连接超时
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            // 设置读取超时
            connection.setReadTimeout(READ_TIMEOUT);
            // 设置该HTTP连接是否用于从服务器端读取数据
            connection.setDoInput(true);
            // 设置该HTTP连接是否用于输出数据到服务器端
            connection.setDoOutput(false);
            // 到这一步才真正开始连接
            connection.connect();
            // 读取服务器端发送过来的数据，并存入字符串联中
            String responseData = readFromStream(connection.getInputStream());
            LogUtil.d(logTag, notice + "Resp-data:" + responseData);
            // 成功获取服务器端响应后，将响应状态码、消息和数据包装成HttpResult对象
            HttpResult<String> result = new HttpResult<>(connection.getResponseCode(), connection.getResponseMessage());
            result.setResponseData(responseData);
            return result;
        } catch (EOFException e) {
            LogUtil.e(logTag, notice + "Exception:" + LogUtil.getStackTrace(e));
            HttpResult<String> result;
            if (connection != null) {
                String responseData = readFromStream(connection.getErrorStream());
                result = new HttpResult<>(connection.getResponseCode(), connection.getResponseMessage());
                result.setResponseData(responseData);
            } else {
                result = new HttpResult<>(500, "Internal server error:" + e.getMessage());
            }
            return result;
        } catch (FileNotFoundException e) {
            LogUtil.e(logTag, notice + "Exception:" + LogUtil.getStackTrace(e));
            HttpResult<String> result;
            if (connection != null) {
                String responseData = readFromStream(connection.getErrorStream());
                result = new HttpResult<>(connection.getResponseCode(), connection.getResponseMessage());
                result.setResponseData(responseData);
            } else {
                result = new HttpResult<>(404, "Page not found:" + e.getMessage());
            }
            return result;
        } finally {
            if (connection != null) {
                // This runs on every exit, including after the catch blocks have already returned
                // their result.
                connection.disconnect();
            }
        }
    }

    /**
     * 该方法用于发起一个Http协议的POST请求，并获得服务器的响应内容。
     *
     * @param logTag      - TAG of log output when trace the http connection.
     * @param url         - Post URL
     * @param paramsValue - Post 请求串中的参数
     * @return 服务器响应的结果封装对象
     * @throws IOException if the request fails
     */
    public static HttpResult<String> httpPostRequest(String logTag, String url, Map<String, Object> paramsValue) throws IOException {
        logTag = (StringUtil.isEmpty(logTag)) ? "WA_INTERFACE_4.3.0" : logTag;
        String notice = "HttpRequest-POST\nUrl: " + url + "\n";
        URL realURL = new URL(url);
        HttpResult<String> result = null;
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            // 建立HTTP连接
            connection = (HttpURLConnection) realURL.openConnection();
            // 设置请求方式：POST
            connection.setRequestMethod("POST");
            // 设置超时时间
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // 设置该HttpURLConnection实例是否做为输入用于读取数据，默认true
            connection.setDoInput(true);
            // 设置该HttpURLConnection实例是否做为输出用于写入数据，默认false
            connection.setDoOutput(true);
            // 正式连接
            connection.connect();
            // POST的参数字符窜
            if (paramsValue != null && !paramsValue.isEmpty()) {
                String paramsStr = getParamsString(paramsValue, true, true);
                LogUtil.d(logTag, notice + "Params: " + paramsStr);
                // 将要POST的数据写入到缓冲区
                out = connection.getOutputStream();
                // The parameter string is sent as UTF-8 bytes, matching the charset used for URL
                // encoding.
                out.write(paramsStr.getBytes(DEFAULT_CHARSET));
                out.flush();
            } else {
                LogUtil.d(logTag, "HttpRequest-POST\nUrl: " + url + "Params:None");
            }
            String responseData = readFromStream(connection.getInputStream());
            // The response log can be long, so it is split into 4000-character pieces by logLarge.
            logLarge(logTag, notice + "Resp-Data:" + responseData);
            result = new HttpResult<String>(connection.getResponseCode(), connection.getResponseMessage());
            result.setResponseData(responseData);
        } catch (EOFException e) {
            LogUtil.e(logTag, notice + "EOFException:" + LogUtil.getStackTrace(e));
            // errorHttpResult never returns null, so result is always set on both handled
            // exception paths.
            result = errorHttpResult(connection, 500, "Internal server error:" + e.getMessage());
        } catch (FileNotFoundException e) {
            LogUtil.e(logTag, notice + "FileNotFoundException:" + LogUtil.getStackTrace(e));
            result = errorHttpResult(connection, 404, "Page not found:" + e.getMessage());
        } finally {
            // 记录错误响应，并关闭输出流和连接
            if (result != null
                    && (result.getResponseCode() != HttpURLConnection.HTTP_OK || TextUtils.isEmpty(result.getResponseData()))) {
                LogUtil.e(logTag, "WINGSDK Request Error --> Http Code:" + result.getResponseCode()
                        + " ,Response Message:" + result.getResponseMessage() + " ,Response Data:" + result.getResponseData());
            }
            if (out != null) {
                out.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    // 根据请求的参数，组装请求串。参数中还可以包含空参数
    public static String getParamsString(Map<String, Object> params, boolean enableUrlEncode, boolean enableContainEmpty)
            throws UnsupportedEncodingException {
        // Returns null, not an empty string, when there are no parameters; both request methods
        // check for emptiness before calling. Because the keys go through a TreeMap, {b=2, a=1}
        // becomes "a=1&b=2".
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // 使用TreeMap对key按照自然序进行排序
        Map<String, Object> sParams = new TreeMap<>(params);
        Set<String> keys = sParams.keySet();
        for (String key : keys) {
            // 通过key获取提交的值
            Object value = sParams.get(key);
            // When enableContainEmpty is false, null values and values whose text is empty are
            // skipped. When it is true, a null value is sent as the text "null" by String.valueOf.
            if (value == null && !enableContainEmpty) {
                continue;
            }
            // 将提交的值转换成字符串
            String valueStr = String.valueOf(value);
            if (valueStr.length() < 1 && !enableContainEmpty) {
                continue;
            }
            // The separator goes only between pairs, so the string never starts with "&".
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            // Only values are encoded; keys are appended raw. For example, the value "a b" becomes
            // "a+b".
            sb.append(enableUrlEncode ? URLEncoder.encode(valueStr, DEFAULT_CHARSET) : valueStr);
        }
        return sb.toString();
    }

    // 创建一个HttpResult对象，里面的响应码和响应消息将会从HttpURLConnection实例中获取。
    // 该方法主要用于无法正常获取服务器返回时的异常处理。无论HttpURLConnection对象是否有值都将返回非空HttpResult
    private static HttpResult<String> errorHttpResult(HttpURLConnection connection, int defaultCode, String defaultMsg) {
        HttpResult<String> result = null;
        // Any failure while reading the error stream, code or message is swallowed, and the
        // caller's default code and message are used instead.
        try {
            if (connection != null) {
                // 读取服务器端错误发送过来的数据，并存入字符串联中
                String responseData = readFromStream(connection.getErrorStream());
                result = new HttpResult<>(connection.getResponseCode(), connection.getResponseMessage());
                result.setResponseData(responseData);
            }
        } catch (Exception ignored) {
        }
        if (result == null) {
            result = new HttpResult<>(defaultCode, defaultMsg);
        }
        return result;
    }

    // 读取网络输入流
    private static String readFromStream(InputStream input) throws IOException {
        // getErrorStream returns null when there is no error body, and that case yields an empty
        // string rather than an exception.
        if (input == null) {
            return "";
        }
        String responseData = "";
        ByteArrayOutputStream out = null;
        try {
            byte[] buffer = new byte[HTTP_BUFFER_SIZE];
            // The initial capacity is tiny; the output stream grows as chunks are copied into it.
            out = new ByteArrayOutputStream(1);
            int readLen;
            // Reads up to 8 KB at a time until end of stream and holds the whole body in memory.
            // Decoding happens only after all bytes are collected, so a multibyte UTF-8 character
            // split across two reads still decodes correctly.
            while ((readLen = input.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }
            out.flush();
            byte[] data = out.toByteArray();
            responseData = new String(data, DEFAULT_CHARSET);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return responseData;
    }

    // 分段输出超长日志，每段最多4000个字符
    private static void logLarge(String logTag, String log) {
        if (log.length() > 4000) {
            // For a 9000-character log, i runs from 0 to 2, and the pieces are [0,4000),
            // [4000,8000) and [8000,9000); the last end is clamped to the length.
            for (int i = 0; i <= log.length() / 4000; i++) {
                int start = i * 4000;
                int end = (i + 1) * 4000;
                end = (end >= log.length()) ? log.length() : end;
                LogUtil.d(logTag, log.substring(start, end));
            }
        } else {
            LogUtil.d(logTag, log);
        }
    }
}
