/*
 * Tests the side menu, settings, interstitial ads and the rate prompt. Each test taps views by id
 * name through AppTest's helpers, then checks the app's persisted values, topic subscriptions,
 * icon drawables, started intents, shown dialogs and the count of shown ads. Every test starts
 * past consent, so it begins on the main menu. Ad counts are compared against a count read at the
 * start of the test, so ads shown before that read do not matter.
 */
package com.evvirio.protocool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.protocool.ui.InitialTermsFragment;
import com.evvirio.protocool.ui.MainMenu;
import com.evvirio.protocool.ui.TextFragment;
import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.helpers.AppUtils;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.AdQueryClickEvent;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.ads.UnityAds;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, the side menu's rows, interstitial ads and the rate prompt.
 */
public class SideMenuTest extends AppTest {

    /**
     * Looks up, through Robolectric's shadow, the drawable resource the ImageView was built from,
     * so tests can compare it with R.drawable ids.
     */
    int image(String idName) {
        return shadowOf(((ImageView) StartApp.find(activity, idName)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsSwitchNotificationsAndAdsInStepWithTheSideMenu() {
        launchPastConsent();
        // A start past consent is expected to have subscribed to the "predictor" topic already.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("predictor"));
        click("parent_notif");
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("predictor"));
        // In these assertions strip_black marks an option that is off and check marks one that is
        // on.
        assertEquals(R.drawable.strip_black, image("img_notif"));

        click("menu_app_options");
        // The settings row opens the first-run consent screen, with its notifications section
        // shown and its button reading SAVE.
        assertTrue(top() instanceof InitialTermsFragment);
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.parent_notifications).getVisibility());
        assertEquals("SAVE", text("bt_continue"));
        assertEquals(R.drawable.check, image("img_notif_no"));

        // These choices take effect before SAVE is tapped: the topic, the "npa" value and the side
        // menu's icons change at once.
        click("parent_notif_yes");
        click("parent_ads_no");
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("predictor"));
        // Refusing personalised ads stores "1" under "npa", and accepting them stores "0".
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", activity));
        assertEquals(R.drawable.check, image("img_notif"));
        assertEquals(R.drawable.strip_black, image("img_ads"));

        // the side menu's row switches back, and the open settings screen follows
        click("parent_ads");
        assertEquals("0", GlobalSingleton.getStringPersistant("npa", activity));
        assertEquals(R.drawable.check, image("img_ads_yes"));

        // SAVE closes the settings screen and returns to the main menu.
        click("bt_continue");
        assertTrue(top() instanceof MainMenu);

        // a refusal outlives the screen being set up again
        click("menu_app_options");
        click("parent_ads_no");
        // The activity is rebuilt, but "npa" is read from persisted storage, so the refusal is
        // expected to remain.
        recreate();
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", activity));
    }

    @Test
    public void sideMenuOpensPagesShareContactAndRate() {
        launchPastConsent();
        click("menu_pp");
        assertTrue(top() instanceof TextFragment);
        assertEquals("Privacy Policy", text("title"));
        // The shadow WebView records the last URL given to it, so the page can be checked without
        // loading it.
        assertEquals("https://privacy.example/apps/protocool/pp.html", shadowOf((WebView) top().getView().findViewById(R.id.web)).getLastLoadedUrl());

        // a second page replaces the first rather than stacking on it
        click("menu_terms");
        assertEquals("Terms & Conditions", text("title"));
        // One back press reaches the main menu only because the terms page replaced the privacy
        // page.
        activity.onBackPressed();
        settle();
        assertTrue(top() instanceof MainMenu);

        click("menu_share");
        // getNextStartedActivity takes the oldest started intent off the queue. The share action
        // starts an intent that carries the real send intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click("menu_contact");
        // The contact intent is wrapped the same way; its first EXTRA_EMAIL recipient is checked.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click("menu_rate");
        // The rate prompt is found by its text in the screen dump.
        assertTrue(screen().contains("Rate us"));
    }

    @Test
    public void interstitialsFollowTouchesAndTimes() {
        launchPastConsent();
        int shown = UnityAds.getAdsShown();
        // Each posted AdQueryClickEvent counts as one touch for the interstitial logic.
        EventBus.getDefault().post(new AdQueryClickEvent());
        EventBus.getDefault().post(new AdQueryClickEvent());
        assertEquals("none before ads_interstitial_delta_1", shown, UnityAds.getAdsShown());

        // Advancing the main looper's clock by 61 s puts the first touches outside the start
        // delay. After that, an ad shows on every second touch.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        EventBus.getDefault().post(new AdQueryClickEvent());
        assertEquals("only every second touch", shown, UnityAds.getAdsShown());
        EventBus.getDefault().post(new AdQueryClickEvent());
        assertEquals(shown + 1, UnityAds.getAdsShown());

        // Only 60 s have passed since the last ad, so these two touches show nothing. After 61 s
        // more (121 s since that ad), touches are allowed again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        EventBus.getDefault().post(new AdQueryClickEvent());
        EventBus.getDefault().post(new AdQueryClickEvent());
        assertEquals("none within ads_interstitial_delta_2", shown + 1, UnityAds.getAdsShown());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The enabled flag on the singleton is switched at run time. While it is 0 no ad shows;
        // once it is 1 again, two touches show one ad.
        GlobalSingleton.getInstance().interstitial_ads_enabled = 0;
        EventBus.getDefault().post(new AdQueryClickEvent());
        EventBus.getDefault().post(new AdQueryClickEvent());
        assertEquals("none when disabled", shown + 1, UnityAds.getAdsShown());
        GlobalSingleton.getInstance().interstitial_ads_enabled = 1;
        EventBus.getDefault().post(new AdQueryClickEvent());
        EventBus.getDefault().post(new AdQueryClickEvent());
        assertEquals(shown + 2, UnityAds.getAdsShown());
    }

    /**
     * The shown rate prompt, or null; the feed's update notice may stand above it.
     */
    static AlertDialog ratePrompt() {
        // Checks every shown dialog, not only the latest. A dialog is the rate prompt when it is
        // showing and its message starts with the prompt's text.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("Enjoying the tips?"))
                return (AlertDialog) dialog;
        }
        // Returned when no showing dialog carries the prompt's text.
        return null;
    }

    /**
     * The test expects one prompt on every fifth start. With 3 starts stored, this launch is the
     * fourth and shows nothing, and the next launch is the fifth.
     */
    @Test
    public void ratePromptComesEveryFifthStartUntilRated() {
        app().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, 3).commit();
        launchPastConsent();
        assertNull(ratePrompt());
        // closeApp pauses, stops and destroys the activity, so the next launch is a new start.
        closeApp();

        launchPastConsent();
        // Tapping the positive button is expected to record the rating through
        // AppUtils.getDidRate.
        ratePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(AppUtils.getDidRate(activity));
        assertNull(ratePrompt());
        closeApp();

        // With 9 stored, the next start is the tenth and would be due for a prompt. The rating
        // alone must suppress it.
        app().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, 9).commit();
        launchPastConsent();
        assertNull(ratePrompt());
    }
}
