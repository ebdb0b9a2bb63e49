package com.evvirio.protocool;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendStandIn;

/**
 * Starts the app as a user does, against the backend stand-in, and drives it through the start
 * command's own screen helpers.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetApp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        UnityAds.setAdAvailable(true);
        // The app keeps these in statics, which outlive a test's application
        GlobalSingleton.prefs = null;
        GlobalSingleton.smartBannersMap = null;
        GlobalSingleton.banner_ads_disabled = false;
    }

    @After
    public void closeApp() {
        if (controller != null)
            controller.pause().stop().destroy();
        controller = null;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /**
     * A start after the first run's consent was given: the main menu opens at once.
     */
    MainActivity launchPastConsent() {
        GlobalSingleton.setIntPersistant(1, "consent" + app().getPackageName(), app());
        return launch();
    }

    /**
     * Rebuilds the activity and its screens from their saved state, as a rotation does.
     */
    void recreate() {
        controller.recreate();
        activity = controller.get();
        settle();
    }

    void settle() {
        StartApp.settle(activity);
    }

    void click(String idName) {
        StartApp.click(StartApp.find(activity, idName));
        settle();
    }

    void type(String idName, String text) {
        ((TextView) StartApp.find(activity, idName)).setText(text);
    }

    String text(String idName) {
        return ((TextView) StartApp.find(activity, idName)).getText().toString();
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    String screen() {
        return StartApp.screen(activity);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Registers through the side menu's login row and the sign-up form.
     */
    void signUp(String user, String pass) {
        click("login_placeholder");
        fillSignUp(user, pass);
    }

    /**
     * Switches the open login screen to sign-up and registers.
     */
    void fillSignUp(String user, String pass) {
        click("footer_txt_2");
        type("user", user);
        type("pass", pass);
        type("pass2", pass);
        click("login");
    }
}
