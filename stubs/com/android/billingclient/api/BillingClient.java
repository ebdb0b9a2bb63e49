// Stand-in for the Play billing library's BillingClient (no served version has the calls the app
// makes, and the store is a device program these machines lack). It knows the store ids and prices
// in catalogue.properties beside it and answers unpaid: a billing flow ends USER_CANCELED unless a
// test's own call to approveNextPurchase() has set a purchase, which the flow then delivers.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean approveNext = false;

    /** Test hook: the next billing flow ends in a purchase of the SKU it was launched for. */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        Properties catalogue = new Properties();
        try (Reader in = new InputStreamReader(BillingClient.class.getResourceAsStream("catalogue.properties"), StandardCharsets.UTF_8)) {
            catalogue.load(in);
        } catch (Exception e) {
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR), new ArrayList<>());
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (catalogue.containsKey(sku))
                details.add(new SkuDetails(sku, catalogue.getProperty(sku)));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!approveNext) {
            BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED);
            listener.onPurchasesUpdated(canceled, null);
            return canceled;
        }
        approveNext = false;
        BillingResult ok = new BillingResult(BillingResponseCode.OK);
        Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
        listener.onPurchasesUpdated(ok, Collections.singletonList(purchase));
        return ok;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }
}
