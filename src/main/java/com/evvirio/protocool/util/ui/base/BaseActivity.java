package com.evvirio.protocool.util.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvirio.protocool.R;
import com.evvirio.protocool.ui.account.LoginSignupFragment;
import com.evvirio.protocool.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;
import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.AdQueryClickEvent;
import com.evvirio.protocool.util.storage.GameCellObfuscatedClick;
import com.unity3d.ads.UnityAds;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the screens: fragments are added on top of each other into R.id.container, each with a
 * back stack entry named by its tag.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Counts every event since the activity was created, including those before arming; it is not
     * saved, so it restarts with the activity.
     */
    private int adQueryClicks = 0;
    /**
     * Set by initInterstitialAds; -1 while interstitials are not armed.
     */
    private long interstitialsArmedAt = -1;
    /**
     * -1 until the first interstitial is shown; after that it starts the ads_interstitial_delta_2
     * wait.
     */
    private long lastInterstitialAt = -1;

    public abstract void initBanners();

    public abstract void initInternetListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered until onDestroy, so events arrive even while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void addFragmentWithTag(Fragment fragment, String tag) {
        // commit schedules the transaction on the main thread; calling it after the activity has
        // saved its state throws IllegalStateException.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Returns true only when it closed an open drawer.
     */
    public boolean closeDrawer() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Only the drawer on the START edge is checked.
        if (!drawer.isDrawerOpen(GravityCompat.START))
            return false;
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(share, "Share via"));
    }

    public void showNoInternet() {
        findViewById(R.id.no_internet).setVisibility(View.VISIBLE);
    }

    public void hideNoInternet() {
        findViewById(R.id.no_internet).setVisibility(View.GONE);
    }

    public void showError() {
        findViewById(R.id.error_view).setVisibility(View.VISIBLE);
    }

    public void initInterstitialAds() {
        UnityAds.initialize(this, GlobalSingleton.unityGameID, GlobalSingleton.getUnityTestMode());
        // elapsedRealtime counts from boot, including sleep, and is not affected by changes to the
        // wall clock.
        interstitialsArmedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Every DELTA_TOUCHES_ADS-th event may show an interstitial: once armed, when enabled, not while
     * Remove Ads is active, ads_interstitial_delta_1 s after arming and then
     * ads_interstitial_delta_2 s apart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdQueryClickEvent event) {
        // The count increases before the arming check, so events before arming still use up turns.
        // With DELTA_TOUCHES_ADS equal to N, only events N, 2N and so on reach the checks below.
        if (++adQueryClicks % Constants.DELTA_TOUCHES_ADS != 0 || interstitialsArmedAt < 0)
            return;
        long now = SystemClock.elapsedRealtime();
        // Example: with delta_1 of 60 and delta_2 of 120, nothing is shown in the first 60 s after
        // arming, and shows are at least 120 s apart.
        if (GlobalSingleton.getInstance().interstitial_ads_enabled != 1 || GlobalSingleton.banner_ads_disabled
                || now - interstitialsArmedAt < GlobalSingleton.ads_interstitial_delta_1 * 1000L
                || (lastInterstitialAt >= 0 && now - lastInterstitialAt < GlobalSingleton.ads_interstitial_delta_2 * 1000L))
            return;
        // Stamped before show, so a failed show still starts the delta_2 wait.
        lastInterstitialAt = now;
        // The outcome is ignored; the listener only satisfies the show call.
        UnityAds.show(this, "Interstitial_Android", new UnityAds.IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowComplete(String placementId, boolean watchedToEnd) {
            }

            @Override
            public void onUnityAdsShowFailure(String placementId, String message) {
            }
        });
    }

    /**
     * A hidden game asks for an account first, then for the VIP subscription.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameCellObfuscatedClick event) {
        // The stored token decides the route; only a logged-in user reaches the purchase options.
        if (SharedPrefsHandler.isLoggedIn(this))
            addFragmentWithTag(new BuyOptionsFragment(false, true), "vip_buy_options");
        else
            addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN");
    }
}
