package com.android.billingclient.api;

import java.util.List;

/** Test-side hook of the billing stand-in: only tests decide that a user pays. */
public final class TestPlayStore {

    private TestPlayStore() {
    }

    /** From now on the user of every purchase flow pays (until reset). */
    public static void userPays() {
        BillingClientImpl.userPays = true;
    }

    /** A paid purchase already on the Play account, as if the app died before reporting it. */
    public static Purchase owned(String packageName, String productId, String accountId, String profileId) {
        return BillingClientImpl.recordPurchase(packageName, productId, accountId, profileId);
    }

    public static List<Purchase> ownedPurchases() {
        return BillingClientImpl.ownedPurchases();
    }

    public static void reset() {
        BillingClientImpl.reset();
    }
}
