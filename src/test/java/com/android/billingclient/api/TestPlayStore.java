package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test side of the billing stand-in: only tests make a user pay or put a paid purchase on the
 * Play account. Purchases are signed as Play signs them, HmacSHA256(license key, originalJson) in
 * Base64, which the server stand-in checks.
 */
public final class TestPlayStore {

    /** The app's Play license key (the server stand-in holds the same key). */
    private static final String LICENSE_KEY = "wing-game-play-license-key-0001";
    private static final SecureRandom RANDOM = new SecureRandom();

    private TestPlayStore() {
    }

    /** From now on the user of every purchase flow pays (until reset). */
    public static void userPays() {
        BillingClientImpl.payingUser = params -> owned(RuntimeEnvironment.getApplication().getPackageName(),
                params.productDetailsParamsList.get(0).productDetails.getProductId(),
                params.obfuscatedAccountId, params.obfuscatedProfileId);
    }

    /** A paid purchase on the Play account, as a paying flow leaves it or the app died before reporting it. */
    public static Purchase owned(String packageName, String productId, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5))
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString().replace("-", "") + "." + digits(12))
                    .putOpt("obfuscatedAccountId", accountId)
                    .putOpt("obfuscatedProfileId", profileId)
                    .put("quantity", 1)
                    .put("acknowledged", false);
            String data = json.toString();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(LICENSE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            Purchase purchase = new Purchase(data,
                    Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8))));
            synchronized (BillingClientImpl.OWNED) {
                BillingClientImpl.OWNED.add(purchase);
            }
            return purchase;
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A billing answer as Play gives it, for a listener the test calls. */
    public static BillingResult answer(int code, String message) {
        return new BillingResult(code, message);
    }

    public static List<Purchase> ownedPurchases() {
        return BillingClientImpl.ownedPurchases();
    }

    /** Forgets owned purchases; users cancel again. */
    public static void reset() {
        synchronized (BillingClientImpl.OWNED) {
            BillingClientImpl.OWNED.clear();
        }
        BillingClientImpl.payingUser = null;
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
