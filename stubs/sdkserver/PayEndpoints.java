/*
 * Part of the SDK server stand-in (see SdkServer): payment. Products come from pay_products.json
 * beside this file; orders are created, kept in memory and marked paid only when the reported
 * store purchase checks out (signed by the store, for this order's product and this order id).
 */
package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PayEndpoints {

    /** The key the store signs purchase data with (the stand-in store's, see its BillingClient). */
    private static final String STORE_SIGNING_KEY = "wormobile-play-signing-key";
    private static final String PRODUCTS_FILE = "sdkserver/pay_products.json";

    /** An order: created by create_order.do, paid by a verified pay_result.do. */
    public static class Order {
        public String orderId, userId, serverId, gameUserId, productId, productName, channel, channelProductId;
        public String defaultCurrency, virtualCurrency, extInfo, trxId, trxToken;
        public long defaultAmountMicro, virtualCoinAmount;
        /** 0 created, 1 paid, 2 failed, 3 cancelled, 4 store check failed. */
        public int status;
        /** The client has tracked this paid order (clt_status_done.do or its own report). */
        public boolean clientDone;
        /** A paid purchase the client reported again (so still holds unconsumed), and when. */
        public long handConsumeTime;
    }

    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static JsonArray products;
    private static long nextOrder;
    private static SdkServer server;

    static void register(SdkServer server) {
        synchronized (orders) {
            orders.clear();
            nextOrder = 1;
            products = null;
        }
        PayEndpoints.server = server;
        server.route("/v9/pay/products.do", PayEndpoints::products);
        server.route("/v9/pay/create_order.do", PayEndpoints::createOrder);
        server.route("/v8/pay/pay_result.do", PayEndpoints::payResult);
        server.route("/v2/pay/order_list.do", PayEndpoints::orderList);
        server.route("/v2/pay/clt_status_done.do", PayEndpoints::statusDone);
        server.route("/v1/pay/get_last_order.do", PayEndpoints::lastOrder);
        server.route("/v1/pay/get_finish_products.do", PayEndpoints::finishProducts);
        server.route("/v1/link/recharge_center.do", PayEndpoints::rechargeCenter);
    }

    /** The orders kept, oldest first. */
    public static List<Order> orders() {
        synchronized (orders) {
            return new ArrayList<>(orders.values());
        }
    }

    public static Order order(String orderId) {
        synchronized (orders) {
            return orders.get(orderId);
        }
    }

    static JsonObject products(SdkServer.Request request) throws Exception {
        if (!request.signedBy("sdkVer", "=android", "clientId", "appId", "os", "=android", "=android", "page", "pageSize", SdkServer.APP_KEY_PART)) {
            return SdkServer.reply(4001, "invalid sign");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : products()) {
            JsonObject product = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            for (String key : new String[]{"productId", "productName", "productDesc", "gameCurrencyAmount", "payChannel"}) {
                item.add(key, product.get(key));
            }
            list.add(item);
        }
        JsonObject answer = SdkServer.reply(200, "ok");
        answer.add("productList", list);
        return answer;
    }

    static JsonObject createOrder(SdkServer.Request request) throws Exception {
        boolean cps = !request.get("cpsChannel").isEmpty();
        List<String> parts = new ArrayList<>(List.of("appId", SdkServer.APP_KEY_PART, "channel", "clientId", "currencyCode", "extInfo",
                "orderAmountMicros", "productId", "sdkVer", "=android", "os", "=android", "=android", "serverId", "gameUserId",
                "nickName", "puserName", "userId"));
        if (cps) parts.add("cpsChannel");
        parts.add("collectionInfo");
        parts.add("sdkExtInfo");
        if (!request.signedBy(parts.toArray(new String[0]))) {
            return SdkServer.reply(4001, "invalid sign");
        }
        String userId = request.get("userId");
        if (userId.isEmpty() || "-1".equals(userId)) {
            return SdkServer.reply(4003, "user not logged in");
        }
        JsonObject product = product(request.get("productId"));
        if (product == null) {
            return SdkServer.reply(4041, "product not found: " + request.get("productId"));
        }
        JsonObject channel = null;
        for (JsonElement element : product.getAsJsonArray("payChannel")) {
            if (element.getAsJsonObject().get("name").getAsString().equals(request.get("channel"))) {
                channel = element.getAsJsonObject();
            }
        }
        if (channel == null || channel.get("status").getAsInt() != 1) {
            return SdkServer.reply(4042, "product not sold through channel " + request.get("channel"));
        }
        Order order = new Order();
        synchronized (orders) {
            order.orderId = "WO" + (System.currentTimeMillis() / 1000) + String.format("%04d", nextOrder++);
            orders.put(order.orderId, order);
        }
        order.userId = userId;
        order.serverId = request.get("serverId");
        order.gameUserId = request.get("gameUserId");
        order.productId = request.get("productId");
        order.productName = product.get("productName").getAsString();
        order.channel = request.get("channel");
        order.channelProductId = channel.get("channelProductId").getAsString();
        order.defaultAmountMicro = product.get("defaultAmountMicro").getAsLong();
        order.defaultCurrency = product.get("defaultCurrency").getAsString();
        order.virtualCoinAmount = product.get("gameCurrencyAmount").getAsLong();
        order.virtualCurrency = product.get("virtualCurrency").getAsString();
        order.extInfo = request.get("extInfo");
        server.log("order " + order.orderId + " created: " + order.productId + " via " + order.channel + " for user " + userId);
        JsonObject answer = orderReply(order);
        answer.addProperty("extInfo", order.extInfo);
        return answer;
    }

    /** A 200 reply with the order's id, product name, price and coins. */
    private static JsonObject orderReply(Order order) {
        JsonObject answer = SdkServer.reply(200, "ok");
        answer.addProperty("orderId", order.orderId);
        answer.addProperty("productName", order.productName);
        answer.addProperty("defaultCurrency", order.defaultCurrency);
        answer.addProperty("defaultAmountMicro", order.defaultAmountMicro);
        answer.addProperty("virtualCurrency", order.virtualCurrency);
        answer.addProperty("virtualCoinAmount", order.virtualCoinAmount);
        return answer;
    }

    /** The client's report of a store purchase: the order is paid only if the purchase checks out. */
    public static JsonObject payResult(SdkServer.Request request) throws Exception {
        if (!request.signedBy("appId", SdkServer.APP_KEY_PART, "channel", "channelPayType", "clientId", "orderId", "extVerifyInfo",
                "payAmountMicros", "sdkVer", "=android", "os", "=android", "=android", "serverId", "gameUserId", "status", "trxId",
                "trxToken", "userId", "channelProductId")) {
            return SdkServer.reply(4001, "invalid sign");
        }
        Order order = order(request.get("orderId"));
        if (order == null || !order.userId.equals(request.get("userId")) || !order.channel.equals(request.get("channel"))) {
            return SdkServer.reply(4019, "invalid order id: " + request.get("orderId"));
        }
        int reported = (int) parseLong(request.get("status"));
        JsonObject answer = SdkServer.reply(200, "ok");
        synchronized (order) {
            boolean repeated = order.status == 1;
            if (repeated) {
                // Already paid: the same purchase again is answered as paid, without a second event.
                boolean same = order.trxToken.equals(request.get("trxToken"));
                if (same) order.handConsumeTime = System.currentTimeMillis();
                answer.addProperty("status", same ? 1 : 4);
                answer.addProperty("noPostEvent", 1);
                return answer;
            }
            if (reported == 1) {
                String problem = checkPurchase(order, request);
                if (problem == null) {
                    order.status = 1;
                    order.trxId = request.get("trxId");
                    order.trxToken = request.get("trxToken");
                    order.clientDone = true;
                    server.log("order " + order.orderId + " paid: " + order.trxId);
                } else {
                    order.status = 4;
                    server.log("order " + order.orderId + " store check failed: " + problem);
                    answer.addProperty("msg", problem);
                }
            } else {
                order.status = reported == 3 ? 3 : 2;
                server.log("order " + order.orderId + (order.status == 3 ? " cancelled" : " failed"));
            }
            answer.addProperty("status", order.status);
            answer.addProperty("noPostEvent", 0);
        }
        return answer;
    }

    /** Why the reported purchase doesn't pay this order, or null when it does. */
    private static String checkPurchase(Order order, SdkServer.Request request) throws Exception {
        if (!"GOOGLE".equals(order.channel)) {
            return "channel " + order.channel + " is not paid through client reports";
        }
        String ext = request.get("extVerifyInfo");
        if (ext.isEmpty()) return "no purchase data";
        JsonObject verify = JsonParser.parseString(ext).getAsJsonObject();
        String data = verify.has("purchaseData") ? verify.get("purchaseData").getAsString() : "";
        String signature = verify.has("dataSignature") ? verify.get("dataSignature").getAsString() : "";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(STORE_SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(signature)) return "purchase signature does not match";
        JsonObject purchase = JsonParser.parseString(data).getAsJsonObject();
        if (!order.channelProductId.equals(SdkServer.string(purchase, "productId"))) return "purchase is for another product";
        if (!order.orderId.equals(SdkServer.string(purchase, "obfuscatedProfileId"))) return "purchase is for another order";
        if (!SdkServer.string(purchase, "orderId").equals(request.get("trxId")) || !SdkServer.string(purchase, "purchaseToken").equals(request.get("trxToken"))) {
            return "purchase ids differ from the report";
        }
        if (!purchase.has("purchaseState") || purchase.get("purchaseState").getAsInt() != 0) return "purchase is not completed";
        synchronized (orders) {
            for (Order other : orders.values()) {
                if (other != order && request.get("trxToken").equals(other.trxToken)) return "purchase already used by " + other.orderId;
            }
        }
        return null;
    }

    static JsonObject orderList(SdkServer.Request request) {
        if (!request.signedBy("appId", SdkServer.APP_KEY_PART, "clientId", "sdkVer", "queryType", "userId")) {
            return SdkServer.reply(4001, "invalid sign");
        }
        JsonArray list = new JsonArray();
        for (Order order : orders()) {
            if (order.userId.equals(request.get("userId")) && order.status == 1 && !order.clientDone) {
                JsonObject item = new JsonObject();
                item.addProperty("orderId", order.orderId);
                item.addProperty("productName", order.productName);
                item.addProperty("defaultAmountMicros", order.defaultAmountMicro);
                item.addProperty("defaultCurrency", order.defaultCurrency);
                item.addProperty("channel", order.channel);
                item.addProperty("gameAmount", order.virtualCoinAmount);
                item.addProperty("gameCurrency", order.virtualCurrency);
                list.add(item);
            }
        }
        JsonObject answer = SdkServer.reply(200, "ok");
        answer.add("orderIdList", list);
        return answer;
    }

    static JsonObject statusDone(SdkServer.Request request) {
        if (!request.signedBy("appId", SdkServer.APP_KEY_PART, "clientId", "sdkVer", "orderIds", "userId")) {
            return SdkServer.reply(4001, "invalid sign");
        }
        for (String orderId : request.get("orderIds").split(",")) {
            Order order = order(orderId.trim());
            if (order != null && order.userId.equals(request.get("userId"))) {
                order.clientDone = true;
            }
        }
        return SdkServer.reply(200, "ok");
    }

    /** The user's latest order for a store product, for a purchase the client holds no order for. */
    static JsonObject lastOrder(SdkServer.Request request) {
        if (!request.signedBy("appId", SdkServer.APP_KEY_PART, "clientId", "sdkVer", "=android", "os", "=android", "=android",
                "userId", "channelProductId", "channel")) {
            return SdkServer.reply(4001, "invalid sign");
        }
        Order last = null;
        for (Order order : orders()) {
            if (order.userId.equals(request.get("userId")) && order.channel.equals(request.get("channel"))
                    && order.channelProductId.equals(request.get("channelProductId"))) {
                last = order;
            }
        }
        if (last == null) {
            return SdkServer.reply(4074, "no order found");
        }
        JsonObject answer = orderReply(last);
        answer.addProperty("serverId", last.serverId);
        answer.addProperty("gameUserId", last.gameUserId);
        return answer;
    }

    /**
     * Store products the client may consume by hand: those of the user's paid orders whose
     * purchase the client reported again after it was credited. "time" is the newest such report
     * (0: none).
     */
    static JsonObject finishProducts(SdkServer.Request request) {
        if (!request.signedBy("appId", SdkServer.APP_KEY_PART, "clientId", "sdkVer", "=android", "os", "=android", "=android",
                "userId", "platform")) {
            return SdkServer.reply(4001, "invalid sign");
        }
        TreeSet<String> productIds = new TreeSet<>();
        long time = 0;
        for (Order order : orders()) {
            if (order.userId.equals(request.get("userId")) && order.channel.equals(request.get("platform"))
                    && order.status == 1 && order.handConsumeTime > 0) {
                productIds.add(order.channelProductId);
                time = Math.max(time, order.handConsumeTime);
            }
        }
        JsonObject answer = SdkServer.reply(200, "ok");
        answer.addProperty("time", time);
        JsonArray ids = new JsonArray();
        productIds.forEach(ids::add);
        answer.add("productIds", ids);
        return answer;
    }

    /** A payment-center link for the user (type 1) or for one product (type 2). */
    static JsonObject rechargeCenter(SdkServer.Request request) throws Exception {
        List<String> parts = new ArrayList<>();
        for (String part : new String[]{"appId", SdkServer.APP_KEY_PART, "sdkVer", "sdkType", "os", "runPlatform", "gamePlatform",
                "clientId", "ghwToken", "userId", "type", "productId", "serverId", "gameUserId", "nickName"}) {
            // the client signs only non-empty values; a null one arrives as the text "null"
            if (part.startsWith("=") || !request.get(part).isEmpty() && !"null".equals(request.get(part))) parts.add(part);
        }
        if (!request.signedBy(parts.toArray(new String[0]))) {
            return SdkServer.reply(4001, "invalid sign");
        }
        String userId = request.get("userId");
        if (userId.isEmpty() || "-1".equals(userId) || request.get("ghwToken").isEmpty()) {
            return SdkServer.reply(4003, "user not logged in");
        }
        String type = request.get("type");
        if ("2".equals(type) && product(request.get("productId")) == null) {
            return SdkServer.reply(4041, "product not found: " + request.get("productId"));
        }
        String code = Long.toString(Math.abs((userId + request.get("productId") + System.nanoTime()).hashCode()), 36);
        JsonObject answer = SdkServer.reply(200, "ok");
        answer.addProperty("shortUrl", "http://127.0.0.1:" + SdkServer.PORT + "/pay/center/" + code);
        answer.addProperty("randomCode", DeletionEndpoints.characterId(userId));
        answer.addProperty("userCenterInfo", "");
        server.log("payment center link for user " + userId + ("2".equals(type) ? ", product " + request.get("productId") : "") + ": " + code);
        return answer;
    }

    private static JsonObject product(String productId) throws Exception {
        for (JsonElement element : products()) {
            if (element.getAsJsonObject().get("productId").getAsString().equals(productId)) return element.getAsJsonObject();
        }
        return null;
    }

    private static synchronized JsonArray products() throws Exception {
        if (products == null) {
            File file = new File(System.getProperty("user.dir"), "stubs/" + PRODUCTS_FILE);
            String text;
            if (file.isFile()) {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = PayEndpoints.class.getClassLoader().getResourceAsStream(PRODUCTS_FILE)) {
                    if (in == null) throw new IllegalStateException("No product file: " + file);
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            products = JsonParser.parseString(text).getAsJsonArray();
        }
        return products;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
