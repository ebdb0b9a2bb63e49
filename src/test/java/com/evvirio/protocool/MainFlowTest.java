/*
 * Covers the start path: the consent screen on a first run, the main menu once consent is stored,
 * loading the feed from its primary source or its mirror, back handling, the connectivity
 * indicator and the update dialog. Tests launch through the AppTest helpers, some after changing
 * feed availability or stored preferences, then check fragments, views and the GlobalSingleton
 * statics the feed fills. Those statics outlive an activity, so tests that relaunch inside one
 * method close the app and clear state in between.
 */
package com.evvirio.protocool;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvirio.protocool.ui.ConsentFragment;
import com.evvirio.protocool.ui.MainMenu;
import com.evvirio.protocool.ui.account.LoginSignupFragment;
import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.singleton.GlobalSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.backend.BackendStandIn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, first-run consent, the main menu's feed, back, the internet watcher and the update notice.
 */
public class MainFlowTest extends AppTest {

    /**
     * Without the stored consent int, launch opens ConsentFragment while the side menu offers
     * LOGIN.
     */
    @Test
    public void firstStartAsksForConsentAndOffersLogin() {
        launch();

        assertTrue(top() instanceof ConsentFragment);
        assertEquals("LOGIN", text("login_txt_user"));
    }

    @Test
    public void consentStoresTheChoiceAndOpensTheMainMenu() {
        launch();
        // Tapping parent_ads_no stores the string "1" under "npa" at once, before Continue is
        // pressed.
        click("parent_ads_no");
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", activity));
        // the choice outlives the screen being set up again
        recreate();
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", activity));

        // Continue stores consent as int 1 keyed by "consent" plus the package name and leaves
        // exactly one back-stack entry.
        click("bt_continue");

        assertTrue(top() instanceof MainMenu);
        assertEquals(1, GlobalSingleton.getIntPersistant("consent" + activity.getPackageName(), activity));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * The consent screen's exit button finishes the activity instead of moving on.
     */
    @Test
    public void exitOnConsentFinishes() {
        launch();
        click("bt_exit");

        assertTrue(activity.isFinishing());
    }

    /**
     * With consent already stored, the launch settles on the loaded feed. The exact counts (12
     * games, 2 extra, 3 combo, 4 banners, 4 store prices) and the 60 and 120 interstitial deltas
     * are tied to the served feed content, so changing that feed means updating them.
     */
    @Test
    public void mainMenuLoadsTheFeed() {
        launchPastConsent();

        assertTrue(top() instanceof MainMenu);
        assertEquals(12, GlobalSingleton.getInstance().games.size());
        assertEquals(2, GlobalSingleton.getInstance().games_extra.size());
        assertEquals(3, GlobalSingleton.getInstance().games_combo.size());
        assertEquals(4, GlobalSingleton.smartBannersMap.size());
        assertEquals(4, GlobalSingleton.prices_store.size());
        assertTrue(GlobalSingleton.price_promo.length() > 0);
        assertTrue(GlobalSingleton.rateCoveringGamesEnabled());
        assertEquals(60, GlobalSingleton.ads_interstitial_delta_1);
        assertEquals(120, GlobalSingleton.ads_interstitial_delta_2);
        assertEquals("23:59", GlobalSingleton.getInstance().video_ads_delta_hour);
        assertEquals(GlobalSingleton.PROVIDER_UNITY, GlobalSingleton.getCurrentAdsProvider(activity));
        // banners 1 (activity) and 2 (menu) are shown
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.ad_banner)).getChildCount() > 0);
        assertTrue(((android.view.ViewGroup) top().getView().findViewById(R.id.cont_banner)).getChildCount() > 0);
    }

    /**
     * First launch: the primary is down and the mirror is up, so games still load and the error
     * view stays hidden. The second launch fails both sources.
     */
    @Test
    public void feedFallsBackToTheMirrorThenShowsTheError() {
        BackendStandIn.setFeedAvailable(false, true);
        launchPastConsent();
        assertEquals(12, GlobalSingleton.getInstance().games.size());
        assertEquals(View.GONE, activity.findViewById(R.id.error_view).getVisibility());
        // Ends the first activity so the second launch starts a fresh one.
        closeApp();

        // games is static and would survive the relaunch; clearing it makes the null check below
        // prove that nothing loaded.
        GlobalSingleton.getInstance().games = null;
        BackendStandIn.setFeedAvailable(false, false);
        launchPastConsent();
        assertNull(GlobalSingleton.getInstance().games);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
    }

    /**
     * Runs twice, once with the primary answering late and once with it failing late. Each time
     * the menu's banner container must hold exactly one child, so a primary result arriving after
     * the switch to the mirror adds no second banner.
     */
    @Test
    public void lateFeedAfterTheMirrorIsNotTakenAgain() throws InterruptedException {
        // Consent is set once here because the loop builds the activity itself instead of calling
        // launch, which would settle at once.
        GlobalSingleton.setIntPersistant(1, "consent" + app().getPackageName(), app());
        // the primary answers, then fails, only after the 5 s wait has turned to the mirror
        BackendStandIn.setPrimaryFeedDelay(1000);
        for (boolean primaryUp : new boolean[]{true, false}) {
            closeApp();
            BackendStandIn.setFeedAvailable(primaryUp, true);
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            // Advancing the main looper by 5 s makes the wait run out. The real 1.5 s sleep then
            // lets the primary answer, delayed by 1 s, arrive before settle processes it.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(1500);
            settle();
            assertEquals(1, ((ViewGroup) top().getView().findViewById(R.id.cont_banner)).getChildCount());
        }
    }

    @Test
    public void backClosesTheDrawerThenPopsThenFinishesOnTheMenu() {
        launchPastConsent();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open at once, before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        int entries = activity.getSupportFragmentManager().getBackStackEntryCount();
        activity.onBackPressed();
        settle();
        // the drawer starts closing (its animation needs frames); the screens are left alone
        assertFalse(activity.isFinishing());
        assertEquals(entries, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Closed without animation so the following steps start from a closed drawer.
        drawer.closeDrawer(GravityCompat.START, false);

        click("login_placeholder");
        assertTrue(top() instanceof LoginSignupFragment);
        activity.onBackPressed();
        settle();
        assertTrue(top() instanceof MainMenu);

        // On the main menu, back finishes the activity instead of popping its back-stack entry.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Dropping the active network and idling 1 s shows no_internet, and restoring it hides the
     * view again without adding a second MainMenu. After closeApp, losing the network for 2 s
     * leaves the view hidden.
     */
    @Test
    public void noInternetViewFollowsTheConnection() {
        launchPastConsent();
        assertEquals(1, menus());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored below.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(connected);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet).getVisibility());
        assertEquals(1, menus());

        // a closed screen stops watching
        closeApp();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, activity.findViewById(R.id.no_internet).getVisibility());
    }

    /**
     * Counts MainMenu instances among the manager's fragments. A value above 1 would mean
     * reconnecting added a duplicate menu.
     */
    long menus() {
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainMenu).count();
    }

    @Test
    public void updateNoticeShowsAfterEnoughStartsOnAnOldVersion() {
        // the feed's current_apk_version is 20, two ahead of this build (18); notice after 3 starts
        activity(Constants.PREFS_NAME).edit().putString("key_apk_version", "{\"entries\":\"3\",\"apk_version\":\"18\"}").commit();
        launchPastConsent();

        // getLatestDialog returns null when no dialog was shown, hence the not-null check before
        // the text check.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(screen().contains("You have not updated our app in a while"));
    }

    /**
     * Despite the name, reads the named private SharedPreferences from the application context, so
     * it works before any activity exists.
     */
    private static android.content.SharedPreferences activity(String prefs) {
        return app().getSharedPreferences(prefs, Context.MODE_PRIVATE);
    }
}
