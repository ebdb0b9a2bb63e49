/*
 * Checks the buy options screen and what a purchase changes: the price rows built from store
 * prices, the login popup for a logged-out buyer, the info page, a cancelled purchase, and the
 * effects of completed purchases for products 51 (VIP) and 50 (Remove Ads). The prices helper
 * picks a product's price container, and buy approves the next billing purchase before clicking
 * one of its children. Results are read back from stored transactions, local_purchases, toasts,
 * dialogs and the ad state in GlobalSingleton.
 */
package com.evvirio.protocool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.evvirio.protocool.ui.TextFragment;
import com.evvirio.protocool.ui.account.LoginSignupFragment;
import com.evvirio.protocool.ui.account.content.VIPContentFragment;
import com.evvirio.protocool.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.protocool.util.backup.RemoteTransaction;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;
import com.evvirio.protocool.util.singleton.GlobalSingleton;

import com.evvirio.protocool.util.storage.AdQueryClickEvent;
import com.unity3d.ads.UnityAds;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying Remove Ads and VIP Tips, and what a subscription unlocks.
 */
public class PurchaseTest extends AppTest {

    /**
     * Product 50 maps to parent_1 and any other id, 51 here, to parent_2. Each child is one price
     * option.
     */
    ViewGroup prices(int product) {
        return top().getView().findViewById(product == 50 ? R.id.parent_1 : R.id.parent_2);
    }

    /**
     * The approval must come before the click that starts the purchase; without it the purchase
     * ends cancelled, as unpaidPurchaseIsCancelled shows.
     */
    void buy(int product, int price) {
        BillingClient.approveNextPurchase();
        StartApp.click(prices(product).getChildAt(price));
        settle();
    }

    /**
     * Product 50 shows two price options with store prices. A logged-out tap opens a popup whose
     * submit button leads to the login form.
     */
    @Test
    public void offerShowsStorePricesAndAsksToLoginFirst() {
        launchPastConsent();
        click("remove_ads");
        assertTrue(top() instanceof BuyOptionsFragment);
        assertEquals("Remove Ads", text("title_1"));
        assertTrue(text("promo_1").length() > 0);
        assertEquals(2, prices(50).getChildCount());
        // The screen dump shows the duration and price on two lines, the price indented by two
        // spaces.
        assertTrue(screen().contains("30 days\n  €1.99"));

        StartApp.click(prices(50).getChildAt(0));
        settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        click("btn_submit");
        assertTrue(top() instanceof LoginSignupFragment);
    }

    /**
     * The info button opens TextFragment with the product's page in its WebView. The URL is read
     * back through the Robolectric shadow.
     */
    @Test
    public void infoOpensTheProductPage() {
        launchPastConsent();
        click("remove_ads");
        click("info_1");

        assertTrue(top() instanceof TextFragment);
        assertEquals("Remove Ads Info", text("title"));
        WebView web = top().getView().findViewById(R.id.web);
        assertEquals("https://service.example/apps/info_1.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Without approveNextPurchase, the billing flow ends as cancelled: a toast and no stored
     * transaction.
     */
    @Test
    public void unpaidPurchaseIsCancelled() {
        launchPastConsent();
        signUp("alice", "secret1");
        click("remove_ads");
        StartApp.click(prices(50).getChildAt(0));
        settle();

        assertEquals("Purchase cancelled", toast());
        assertEquals(0, SharedPrefsHandler.getReadableTransactions(activity).length);
    }

    /**
     * Buying the first VIP option stores one valid transaction for product 51, shows the thank-you
     * dialog and records 7 days in local_purchases. Closing the dialog and going back shows VIP
     * content without the buy row and with 2 tips in the list.
     */
    @Test
    public void vipPurchaseIsSyncedAndUnlocksTheVipTips() throws Exception {
        launchPastConsent();
        signUp("alice", "secret1");
        click("bt1");
        click("parent_buy");
        buy(51, 0);

        RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(activity);
        assertEquals(1, transactions.length);
        assertEquals(51, transactions[0].productid);
        assertTrue(transactions[0].isValid());
        assertTrue(screen().contains("Thank you for your purchase"));
        // local_purchases is a JSON array string in the app's prefs; "[]" stands in when the key
        // is absent.
        JSONArray local = new JSONArray(app().getSharedPreferences(com.evvirio.protocool.util.constants.Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("local_purchases", "[]"));
        assertEquals(1, local.length());
        assertEquals(7, local.getJSONObject(0).getInt("no_days"));

        ShadowDialog.getLatestDialog().dismiss();
        activity.onBackPressed();
        settle();
        assertTrue(top() instanceof VIPContentFragment);
        assertEquals(View.GONE, top().getView().findViewById(R.id.parent_buy).getVisibility());
        // VIP tips of tomorrow, else of today
        assertEquals(2, ((android.widget.ListView) top().getView().findViewById(R.id.list)).getAdapter().getCount());
        click("login_placeholder");
        assertTrue(text("txt_vip").startsWith("Status - Active\nVIP Tips valid until "));
    }

    /**
     * Buying product 50 disables banners at once.
     */
    @Test
    public void removeAdsHidesBannersAndInterstitials() {
        launchPastConsent();
        signUp("alice", "secret1");
        click("remove_ads");
        buy(50, 0);
        assertTrue(GlobalSingleton.banner_ads_disabled);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_banner)).getChildCount());
        closeApp();

        // the next start checks the subscription in and leaves the banners out
        GlobalSingleton.banner_ads_disabled = false;
        // On relaunch, the stored subscription sets banner_ads_disabled again before any banner is
        // added.
        launchPastConsent();
        assertTrue(GlobalSingleton.banner_ads_disabled);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_banner)).getChildCount());
        assertEquals(0, ((ViewGroup) top().getView().findViewById(R.id.cont_banner)).getChildCount());
        int shown = UnityAds.getAdsShown();
        // Idling 61 s passes the feed's 60 s first interstitial delta, so the two posted
        // AdQueryClickEvents come after that wait. An unchanged shown count means Remove Ads also
        // suppressed the interstitials.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        EventBus.getDefault().post(new AdQueryClickEvent());
        EventBus.getDefault().post(new AdQueryClickEvent());
        assertEquals(shown, UnityAds.getAdsShown());
    }
}
