/*
 * Drives the account screens through the inherited screen helpers: each test launches past
 * consent, then clicks views by id name, types into fields and checks the top fragment, the latest
 * toast and what SharedPrefsHandler has stored. Sign-up, login and reset tests check that the
 * input checks answer with a toast before anything is stored, and that success stores the
 * credentials or a token. layoutWatchers counts the decor view's global-layout listeners by
 * reflection, and tapHiddenGame opens the second menu list and taps a locked row, so a test can
 * repeat that tap once the login state has changed.
 */
package com.evvirio.protocool;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.evvirio.protocool.ui.MainMenu;
import com.evvirio.protocool.ui.account.LoginSignupFragment;
import com.evvirio.protocool.ui.account.MyAccountFragment;
import com.evvirio.protocool.ui.account.ResetPassFragment;
import com.evvirio.protocool.ui.account.content.VIPContentFragment;
import com.evvirio.protocool.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * VIP access, login and sign-up, my account, reset password and taps on hidden games.
 */
public class AccountTest extends AppTest {

    /**
     * The VIP buy row leads somewhere different depending on login state: logged out, it opens the
     * login form and the tip list stays hidden; after sign-up the VIP screen returns, the side
     * menu row reads My Account, and the same row opens the buy options with the buy_parent_1
     * block hidden.
     */
    @Test
    public void vipAsksToLoginThenToSubscribe() {
        launchPastConsent();
        click("bt1");
        assertTrue(top() instanceof VIPContentFragment);
        assertEquals("Login to Access VIP Content", text("txt_buy"));
        assertEquals(View.GONE, top().getView().findViewById(R.id.list).getVisibility());

        click("parent_buy");
        assertTrue(top() instanceof LoginSignupFragment);
        // fillSignUp rather than signUp, because the login form is already open; success comes
        // back to the VIP screen that asked for login, not to the main menu.
        fillSignUp("alice", "secret1");

        assertTrue(top() instanceof VIPContentFragment);
        assertEquals("Subscribe to Access VIP Content", text("txt_buy"));
        assertEquals("My Account", text("login_txt_user"));
        click("parent_buy");
        assertTrue(top() instanceof BuyOptionsFragment);
        assertEquals(View.GONE, top().getView().findViewById(R.id.buy_parent_1).getVisibility());
    }

    /**
     * The fields keep their text between attempts, so each step changes only the field under test.
     * The length rule is met by neither a three-letter name nor the passwords, and the match rule
     * runs only with a valid name. A repeated name is rejected after logout.
     */
    @Test
    public void signUpChecksLengthMatchAndTakenNames() {
        launchPastConsent();
        click("login_placeholder");
        click("footer_txt_2");
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.pass2).getVisibility());
        assertEquals("SIGN UP", text("login"));

        type("user", "bob");
        type("pass", "secret1");
        type("pass2", "secret1");
        // The three-letter name fails the "over 4 characters" rule even though both passwords
        // match.
        click("login");
        assertEquals("Username and Password must both be over 4 characters in length", toast());

        type("user", "alice");
        type("pass2", "secret2");
        click("login");
        assertEquals("Passwords do not match", toast());
        assertFalse(SharedPrefsHandler.isLoggedIn(activity));

        type("pass2", "secret1");
        click("login");
        assertTrue(SharedPrefsHandler.isLoggedIn(activity));
        click("login_placeholder");
        click("logout");
        // Signing up again with a name already registered gives a toast and leaves the user logged
        // out.
        signUp("alice", "other1");
        assertEquals("Username already exists", toast());
        assertFalse(SharedPrefsHandler.isLoggedIn(activity));
    }

    /**
     * A wrong password keeps the login screen and shows the returned message. The right one
     * returns to the main menu and stores the credentials.
     */
    @Test
    public void loginShowsTheServersMessageOrStoresTheAccount() {
        launchPastConsent();
        signUp("alice", "secret1");
        click("login_placeholder");
        click("logout");
        assertEquals("LOGIN", text("login_txt_user"));

        click("login_placeholder");
        // the keyboard is watched once however often the screen comes back
        int watchers = layoutWatchers();
        // If each resume registered a new layout listener, two pause/resume cycles would add two,
        // and the count check would fail.
        controller.pause().resume().pause().resume();
        assertEquals(watchers, layoutWatchers());
        type("user", "alice");
        type("pass", "wrong1");
        click("login");
        assertEquals("Wrong username or password", toast());
        assertTrue(top() instanceof LoginSignupFragment);

        type("pass", "secret1");
        click("login");
        assertTrue(top() instanceof MainMenu);
        // Element 2 of the stored credentials array holds the user name.
        assertEquals("alice", SharedPrefsHandler.getSavedRemoteUserCredentials(activity)[2]);
        assertEquals("My Account", text("login_txt_user"));
    }

    /**
     * Reads the private mOnGlobalLayoutListeners list of the decor view's ViewTreeObserver through
     * Robolectric reflection and returns its size. It depends on that framework field name.
     */
    int layoutWatchers() {
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(observer, "mOnGlobalLayoutListeners"), "size");
    }

    /**
     * With no stored transactions, both subscriptions read Inactive. Logout clears the token to
     * null and shows LOGIN again.
     */
    @Test
    public void myAccountShowsTheUserAndStatusesAndLogsOut() {
        launchPastConsent();
        signUp("alice", "secret1");
        click("login_placeholder");

        assertTrue(top() instanceof MyAccountFragment);
        assertEquals("You are logged in as alice", text("txt_user"));
        assertEquals("Status - Inactive\nRemove Ads - No subscription found", text("txt_ads"));
        assertEquals("Status - Inactive\nVIP Tips - No subscription found", text("txt_vip"));

        click("logout");
        assertTrue(top() instanceof MainMenu);
        assertNull(SharedPrefsHandler.getRemoteUserToken(activity));
        assertEquals("LOGIN", text("login_txt_user"));
    }

    /**
     * The reset form uses the same length and match rules as sign-up. Success stores a different
     * token and returns to My Account, and the new password then works for a fresh login.
     */
    @Test
    public void resetPasswordChecksThenStoresTheNewToken() {
        launchPastConsent();
        signUp("alice", "secret1");
        // The token saved at sign-up, kept so the reset can be shown to replace it.
        String oldToken = SharedPrefsHandler.getRemoteUserToken(activity);
        click("login_placeholder");
        click("reset");
        assertTrue(top() instanceof ResetPassFragment);

        // "abc" has three characters, under the length rule.
        type("edt_pass", "abc");
        type("edt_pass_1", "abc");
        click("bt_continue");
        assertEquals("Username and Password must both be over 4 characters in length", toast());
        type("edt_pass", "newpass1");
        type("edt_pass_1", "newpass2");
        click("bt_continue");
        assertEquals("Passwords do not match", toast());

        type("edt_pass_1", "newpass1");
        click("bt_continue");
        assertTrue(top() instanceof MyAccountFragment);
        assertNotEquals(oldToken, SharedPrefsHandler.getRemoteUserToken(activity));

        click("logout");
        click("login_placeholder");
        type("user", "alice");
        type("pass", "newpass1");
        click("login");
        assertTrue(SharedPrefsHandler.isLoggedIn(activity));
    }

    /**
     * Calls getView with a null convertView, so the adapter builds a fresh row 1. Clicking its
     * obf_layer runs that row's click handler even though the row is not attached to the list;
     * settle then lets the resulting screen change finish.
     */
    void tapHiddenGame() {
        click("bt2");
        ListView list = top().getView().findViewById(R.id.list);
        // tomorrow's second tip is a hidden VIP game
        list.getAdapter().getView(1, null, list).findViewById(R.id.obf_layer).performClick();
        settle();
    }

    /**
     * A locked tip sends a logged-out user to login. After sign-up and back, the same tap opens
     * the buy options with only the second offer block visible.
     */
    @Test
    public void hiddenGameAsksForLoginThenForTheVipSubscription() {
        launchPastConsent();
        tapHiddenGame();
        assertTrue(top() instanceof LoginSignupFragment);

        fillSignUp("alice", "secret1");
        // Back, then settle, so the fragment transaction completes before bt2 is looked up again.
        activity.onBackPressed();
        settle();
        tapHiddenGame();
        assertTrue(top() instanceof BuyOptionsFragment);
        assertEquals(View.GONE, top().getView().findViewById(R.id.buy_parent_1).getVisibility());
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.buy_parent_2).getVisibility());
    }
}
