/*
 * Stand-in for the SDK server's pay endpoints: the WA products sold through Google Play, WA
 * orders, purchase reports with their verification, the last order of a product and the list of
 * finished products. Orders live in memory. A paid report is verified like the real server checks
 * a Google Play purchase: the purchase data must carry the Play signature (here HmacSHA256 with
 * the app's license key, as Play signs), be paid, match the reported purchase
 * token, and belong to the reported WA order (product, user, obfuscated profile id = order id).
 */
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PayRoutes {
    /** The app's Google Play license key, as copied from the Play console. */
    static final String GOOGLE_PLAY_LICENSE_KEY = "wing-game-play-license-key-0001";
    public static final int ORDER_CREATED = 0;
    public static final int ORDER_PAID = 1;
    public static final int CODE_NOT_FOUND_LAST_ORDER = 4074;
    public static final int CODE_ORDER_VERIFY_ERROR = 4020;
    public static final int CODE_ORDER_ID_INVALID = 4019;
    public static final int CODE_PRODUCT_NOT_FOUND = 4023;

    private static final Map<String, Product> PRODUCTS = new LinkedHashMap<>();
    /** WA order id -> order */
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    /** Google purchase token -> the order it paid */
    private static final Map<String, Order> PAID_TOKENS = new ConcurrentHashMap<>();
    private static long nextOrder = 1;

    static {
        product("wing.gems.60", "com.wing.gems_60", "60 Gems", 990000L, 60);
        product("wing.gems.330", "com.wing.gems_330", "330 Gems", 4990000L, 330);
        product("wing.monthcard", "com.wing.month_card", "Month Card", 9990000L, 300);
    }

    private static final class Product {
        final String id;
        final String channelProductId;
        final String name;
        final long amountMicros;
        final long coins;

        Product(String id, String channelProductId, String name, long amountMicros, long coins) {
            this.id = id;
            this.channelProductId = channelProductId;
            this.name = name;
            this.amountMicros = amountMicros;
            this.coins = coins;
        }
    }

    private static final class Order {
        final String id;
        final String userId;
        final String serverId;
        final String gameUserId;
        final Product product;
        final long seq;
        volatile int status;
        volatile long paidAt;

        Order(String id, String userId, String serverId, String gameUserId, Product product, long seq) {
            this.id = id;
            this.userId = userId;
            this.serverId = serverId;
            this.gameUserId = gameUserId;
            this.product = product;
            this.seq = seq;
        }
    }

    private PayRoutes() {
    }

    private static void product(String id, String channelProductId, String name, long micros, long coins) {
        PRODUCTS.put(id, new Product(id, channelProductId, name, micros, coins));
    }

    static void register(SdkServer s) {
        s.route("/v1/pay/products.do", new String[]{"platform"}, p -> {
            JSONArray products = new JSONArray();
            if ("GOOGLE".equals(p.get("platform"))) {
                for (Product product : PRODUCTS.values()) {
                    products.put(describe(product, new JSONObject().put("productId", product.id)
                            .put("channelProductId", product.channelProductId)));
                }
            }
            return SdkServer.ok(new JSONObject().put("products", products));
        });
        s.route("/v1/pay/create_order.do", new String[]{"ghwToken", "userId", "serverId", "gameUserId", "productId",
                "platform", "channelProductId", "extInfo"}, p -> {
            JSONObject refused = UserRoutes.checkToken(p);
            if (refused != null) {
                return refused;
            }
            Product product = PRODUCTS.get(p.get("productId"));
            if (product == null || !product.channelProductId.equals(p.get("channelProductId"))) {
                return SdkServer.error(CODE_PRODUCT_NOT_FOUND, "product not found: " + p.get("productId"));
            }
            Order order = newOrder(p.get("userId"), p.get("serverId"), p.get("gameUserId"), product);
            return SdkServer.ok(describe(product, new JSONObject().put("orderId", order.id)));
        });
        s.route("/v1/pay/report.do", new String[]{"ghwToken", "userId", "serverId", "gameUserId", "orderId", "platform",
                "platformOrderId", "platformPayToken", "channelProductId", "productName", "defaultAmountMicros",
                "priceAmountMicros", "defaultCurrency", "virtualCoinAmount", "virtualCurrency", "orderStatus",
                "extVerifyInfo"}, PayRoutes::report);
        s.route("/v1/pay/last_order.do", new String[]{"userId", "ghwToken", "platform", "channelProductId"}, p -> {
            JSONObject refused = UserRoutes.checkToken(p);
            if (refused != null) {
                return refused;
            }
            Order last = null;
            for (Order order : ORDERS.values()) {
                if (order.userId.equals(p.get("userId")) && order.product.channelProductId.equals(p.get("channelProductId"))
                        && (last == null || order.seq > last.seq)) {
                    last = order;
                }
            }
            if (last == null) {
                return SdkServer.error(CODE_NOT_FOUND_LAST_ORDER, "not found last order");
            }
            return SdkServer.ok(describe(last.product, new JSONObject().put("orderId", last.id)
                    .put("serverId", last.serverId).put("gameUserId", last.gameUserId)));
        });
        // Answered with time and productIds beside the code (GooglePayReporter.syncFinishedProducts reads them there).
        // A product with an order of this user still awaiting payment is not finished: its purchase may be unreported.
        s.route("/v1/pay/get_finish_products.do", new String[]{"userId", "platform"}, p -> {
            long time = 0;
            Set<String> productIds = new LinkedHashSet<>();
            Set<String> awaiting = new LinkedHashSet<>();
            for (Order order : ORDERS.values()) {
                if (order.userId.equals(p.get("userId")) && "GOOGLE".equals(p.get("platform"))) {
                    if (order.status == ORDER_PAID) {
                        time = Math.max(time, order.paidAt);
                        productIds.add(order.product.channelProductId);
                    } else if (order.status == ORDER_CREATED) {
                        awaiting.add(order.product.channelProductId);
                    }
                }
            }
            productIds.removeAll(awaiting);
            return SdkServer.error(200, "success").put("time", time).put("productIds", new JSONArray(productIds));
        });
    }

    private static JSONObject report(Map<String, String> p) throws Exception {
        // userId names the purchase's user, maybe an earlier account of this device; the token is the session's
        JSONObject refused = UserRoutes.checkToken(p, false);
        if (refused != null) {
            return refused;
        }
        int status = Integer.parseInt(p.get("orderStatus"));
        String orderId = p.get("orderId");
        Order order = orderId.isEmpty() ? null : ORDERS.get(orderId);
        if (!orderId.isEmpty() && (order == null || !order.userId.equals(p.get("userId")))) {
            return SdkServer.error(CODE_ORDER_ID_INVALID, "order id invalid: " + orderId);
        }
        if (status != ORDER_PAID) {
            if (order != null && order.status == ORDER_CREATED) {
                order.status = status;
            }
            return SdkServer.ok(new JSONObject().put("orderId", orderId).put("orderStatus", status));
        }

        JSONObject verify = new JSONObject(p.get("extVerifyInfo").isEmpty() ? "{}" : p.get("extVerifyInfo"));
        String purchaseData = verify.optString("purchaseData");
        if (purchaseData.isEmpty() || !sign(purchaseData).equals(verify.optString("dataSignature"))) {
            return SdkServer.error(CODE_ORDER_VERIFY_ERROR, "purchase signature invalid");
        }
        JSONObject purchase = new JSONObject(purchaseData);
        String token = purchase.optString("purchaseToken");
        if (purchase.optInt("purchaseState", -1) != 0 || !token.equals(p.get("platformPayToken"))) {
            return SdkServer.error(CODE_ORDER_VERIFY_ERROR, "purchase not paid or token mismatch");
        }
        Order paid = PAID_TOKENS.get(token);
        if (paid != null) {
            if (order != null && order != paid) {
                return SdkServer.error(CODE_ORDER_VERIFY_ERROR, "purchase already used by order " + paid.id);
            }
            // the same purchase reported again (e.g. its consumption failed): accepted again
            return SdkServer.ok(new JSONObject().put("orderId", paid.id).put("orderStatus", ORDER_PAID));
        }
        String productId = purchase.optString("productId");
        if (order == null) {
            Product product = null;
            for (Product candidate : PRODUCTS.values()) {
                if (candidate.channelProductId.equals(productId)) {
                    product = candidate;
                }
            }
            if (product == null) {
                return SdkServer.error(CODE_PRODUCT_NOT_FOUND, "no WA product for " + productId);
            }
            order = newOrder(p.get("userId"), p.get("serverId"), p.get("gameUserId"), product);
        } else {
            String profileId = purchase.optString("obfuscatedProfileId");
            if (!order.product.channelProductId.equals(productId) || (!profileId.isEmpty() && !profileId.equals(order.id))) {
                return SdkServer.error(CODE_ORDER_VERIFY_ERROR, "purchase does not belong to order " + order.id);
            }
            if (order.status == ORDER_PAID) {
                return SdkServer.error(CODE_ORDER_VERIFY_ERROR, "order already paid: " + order.id);
            }
        }
        order.status = ORDER_PAID;
        order.paidAt = System.currentTimeMillis();
        PAID_TOKENS.put(token, order);
        return SdkServer.ok(new JSONObject().put("orderId", order.id).put("orderStatus", ORDER_PAID));
    }

    /** The status of a WA order (ORDER_CREATED, ORDER_PAID, or the reported cancel/fail status), -1 when unknown. */
    public static int orderStatus(String orderId) {
        Order order = orderId == null ? null : ORDERS.get(orderId);
        return order == null ? -1 : order.status;
    }

    private static synchronized Order newOrder(String userId, String serverId, String gameUserId, Product product) {
        long seq = nextOrder++;
        Order order = new Order("WA" + (20260000000L + seq), userId, serverId, gameUserId, product, seq);
        ORDERS.put(order.id, order);
        return order;
    }

    private static JSONObject describe(Product product, JSONObject json) throws Exception {
        return json.put("productName", product.name).put("defaultAmountMicros", product.amountMicros)
                .put("defaultCurrency", "USD").put("virtualCoinAmount", product.coins).put("virtualCurrency", "GEM");
    }

    /**
     * Google Play signs purchase data with RSA (SHA1withRSA), and the Base64 license key from the
     * Play console is the RSA public key that checks that signature. Here, instead, the signature
     * is a Base64 HmacSHA256 of the data keyed with the license key string. A purchase passes the
     * report check only when its dataSignature was made this same way, and a real Play signature
     * never matches.
     */
    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(GOOGLE_PLAY_LICENSE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
