/*
 * Part of the SDK server stand-in (see SdkServer): the start-up endpoints. The online parameters come
 * from the in-memory set `parameters` (tests put values into it, e.g. isTestDevice, floatingPageUrl,
 * isOpenKefuV2, isOpenAccountDelete; the start loads the app's set from the JSON file that the
 * system property sdkserver.parameters names); crash reports and first-launch install reports
 * are kept in memory. Every form is checked against its osign in the order the SDK signs it.
 */
package sdkserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreEndpoints {

    /** The online parameters /v3/config/client.do answers, by the names the SDK's parser reads. */
    public static final Map<String, Object> parameters = new ConcurrentHashMap<>();

    private static final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<>());
    /** First-launch reports by "clientId/deeplinkType": one entry per install and source. */
    private static final Map<String, Map<String, String>> installs = new ConcurrentHashMap<>();

    static void register(SdkServer server) throws IOException {
        parameters.clear();
        String file = System.getProperty("sdkserver.parameters", "");
        if (!file.isEmpty()) {
            JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
                parameters.put(entry.getKey(), value.isNumber() ? value.getAsNumber() : value.getAsString());
            }
        }
        crashReports.clear();
        installs.clear();

        // WASdkOnlineParameter.requestRemoteParameter: appId, appKey, clientId, os, sdkVer, "android",
        // "android", cpsChannel
        server.route("/v3/config/client.do", request -> {
            JsonObject bad = SdkServer.check(request, "appId", SdkServer.APP_KEY_PART, "clientId", "os", "sdkVer", "=android", "=android", "cpsChannel");
            if (bad != null) return bad;
            JsonObject answer = SdkServer.reply(200, "ok");
            for (Map.Entry<String, Object> entry : new HashMap<>(parameters).entrySet()) {
                Object value = entry.getValue();
                if (value instanceof Number) {
                    answer.addProperty(entry.getKey(), (Number) value);
                } else if (value instanceof Boolean) {
                    answer.addProperty(entry.getKey(), (Boolean) value);
                } else {
                    answer.addProperty(entry.getKey(), String.valueOf(value));
                }
            }
            server.log("online parameters for client " + request.get("clientId") + ": " + parameters.keySet());
            return answer;
        });

        // CrashHandler.reportCrash: sdkId, sdkVer, patchId, patchVer, os, osVersion, mobileModel,
        // packageId, packageVerName, packageVerCode, clientId, appId, appKey, userId, crashTimestamp
        server.route("/v1/crash_report.do", request -> {
            JsonObject bad = SdkServer.check(request, "sdkId", "sdkVer", "patchId", "patchVer", "os", "osVersion", "mobileModel",
                    "packageId", "packageVerName", "packageVerCode", "clientId", "appId", SdkServer.APP_KEY_PART,
                    "userId", "crashTimestamp");
            if (bad != null) return bad;
            synchronized (crashReports) {
                for (Map<String, String> report : crashReports) {
                    if (report.get("clientId").equals(request.get("clientId"))
                            && report.get("crashTimestamp").equals(request.get("crashTimestamp"))) {
                        return SdkServer.reply(4022, "crash already reported");
                    }
                }
                crashReports.add(new HashMap<>(request.fields));
            }
            String exception = request.get("exceptionInfo");
            int end = exception.indexOf('\n');
            server.log("crash report from client " + request.get("clientId") + ": "
                    + (end < 0 ? exception : exception.substring(0, end)));
            return SdkServer.reply(200, "ok");
        });

        // CampaignHelper.reportCampaign: sdkId, sdkVer, sdkType, os, osVersion, runPlatform,
        // systemVersion, clientId, appId, appKey, appVersion, deeplinkType, deeplink, language, carrier,
        // wifi, imei, mac, idfa, idfv, adsId, androidId, deviceName, deviceType, model, [cpsChannel],
        // extInfo
        server.route("/v2/event/install/first_launch.do", request -> {
            List<String> parts = new ArrayList<>(List.of("sdkId", "sdkVer", "sdkType", "os", "osVersion",
                    "runPlatform", "systemVersion", "clientId", "appId", SdkServer.APP_KEY_PART, "appVersion",
                    "deeplinkType", "deeplink", "language", "carrier", "wifi", "imei", "mac", "idfa", "idfv",
                    "adsId", "androidId", "deviceName", "deviceType", "model"));
            if (request.fields.containsKey("cpsChannel")) parts.add("cpsChannel");
            parts.add("extInfo");
            JsonObject bad = SdkServer.check(request, parts.toArray(new String[0]));
            if (bad != null) return bad;
            String key = request.get("clientId") + "/" + request.get("deeplinkType");
            if (installs.putIfAbsent(key, new HashMap<>(request.fields)) != null) {
                return SdkServer.reply(200, "install already recorded");
            }
            server.log("first launch of client " + request.get("clientId") + ", deeplinkType "
                    + request.get("deeplinkType") + ", deeplink " + request.get("deeplink"));
            return SdkServer.reply(200, "ok");
        });
    }

    /** The crash reports received, oldest first (the form fields of each). */
    public static List<Map<String, String>> crashReports() {
        synchronized (crashReports) {
            return new ArrayList<>(crashReports);
        }
    }

    /** The recorded first-launch report of a client for a source (0 organic, 1 facebook, 2 google), or null. */
    public static Map<String, String> install(String clientId, int deeplinkType) {
        return installs.get(clientId + "/" + deeplinkType);
    }
}
