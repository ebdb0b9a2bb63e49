/*
 * Runs the app's main screen: a side drawer whose entries open fragments, toggle notification and
 * ad-personalisation settings and switch the login entry, plus a banner area and a once-a-second
 * connectivity check. onCreate wires the drawer, the check marks and the login entry, then runs
 * consent setup, whose callback adds the main menu fragment, and starts the connectivity poll,
 * which onDestroy stops. Each drawer toggle saves its new state, redraws the check marks through
 * refreshMenuCheckInterface and posts a TermsCheckChangeEvent on the default EventBus. The
 * subscribed handlers redraw the login entry and banner on MenuRefreshEvent and the check marks on
 * MenuCheckChangeEvent, on the main thread.
 */
package com.evvirio.protocool;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvirio.protocool.ui.InitialTermsFragment;
import com.evvirio.protocool.ui.MainMenu;
import com.evvirio.protocool.ui.TextFragment;
import com.evvirio.protocool.ui.account.LoginSignupFragment;
import com.evvirio.protocool.ui.account.MyAccountFragment;
import com.evvirio.protocool.ui.account.content.VIPContentFragment;
import com.evvirio.protocool.ui.account.events.MenuRefreshEvent;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;
import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.helpers.AdsConsentWrapper;
import com.evvirio.protocool.util.helpers.AppUtils;
import com.evvirio.protocool.util.helpers.NotificationHandler;
import com.evvirio.protocool.util.helpers.ratehandler.RateWrapper;
import com.evvirio.protocool.util.helpers.smartbanners.SmartBannerView;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.AdQueryClickEvent;
import com.evvirio.protocool.util.storage.MenuCheckChangeEvent;
import com.evvirio.protocool.util.storage.TermsCheckChangeEvent;
import com.evvirio.protocool.util.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    TextView theme_select;
    ImageView img_ads;
    View parent_ads;
    View parent_notif;
    ImageView img_notif;
    boolean downloaded = false;


    TextView login_txt_user;

    /**
     * Looks the label up only on first use and caches it in the field, so later refreshes reuse
     * the same view.
     */
    private TextView getLogin_txt_user() {
        if (login_txt_user == null) {
            login_txt_user = findViewById(R.id.login_txt_user);
        }
        return login_txt_user;
    }

    /**
     * Each branch replaces the placeholder's click listener, so calling this again after the login
     * state changes swaps which fragment opens. Both use a tag starting with "menu_", which lets
     * clearFragmentsMenu pop that screen later.
     */
    private void refreshLoginSideMenu() {
        if (SharedPrefsHandler.isLoggedIn(this)) {
            getLogin_txt_user().setText("My Account");
            findViewById(R.id.login_placeholder).setOnClickListener((View v) -> {
                        addFragmentWithTag(new MyAccountFragment(), "menu_F_LOGIN");
                        closeDrawer();
                    }
            );
        } else {
            getLogin_txt_user().setText("LOGIN");

            findViewById(R.id.login_placeholder).setOnClickListener((View v) -> {
                        addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN");
                        closeDrawer();
                    }
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending poll callback first, so the handler stops running ticks against this
        // activity after it is destroyed.
        mUIUpdater.stopUpdates();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        // Must run before initChecksSideMenu, whose refresh reads GlobalSingleton.getInstance() to
        // load the saved ad setting.
        GlobalSingleton.init(this);

        initSideMenu();

        // Initialised before initChecksSideMenu, which reads getNotificationsEnabled to draw the
        // first check mark.
        NotificationHandler.init(this);
        initChecksSideMenu();

        refreshLoginSideMenu();

        initConsent();

        initInternetListener();

        // Only on a fresh start, so an activity recreated from saved state does not check for a
        // rating prompt again.
        if (savedInstanceState == null)
            RateWrapper.checkForRate(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuRefreshEvent event) {
        refreshLoginSideMenu();
        refreshBanner();
    }

    /**
     * Called after a MenuRefreshEvent. The holder is emptied first so repeated refreshes do not
     * stack banners; any exception, including a null smartBannersMap, is swallowed and leaves the
     * holder empty.
     */
    private void refreshBanner() {
        GlobalSingleton.refreshAdsStatus();
        RelativeLayout banner_holder = findViewById(R.id.ad_banner);
        banner_holder.removeAllViews();

        try {
            SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(1), banner_holder);
        } catch (Exception e) {
        }
    }

    /**
     * Every entry closes the drawer. The entries that open a screen first pop earlier "menu_"
     * fragments, so only one drawer screen sits on the back stack at a time.
     */
    private void initSideMenu() {
        findViewById(R.id.vip_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFragmentsMenu();
                // The "vip_content" tag lacks the "menu_" prefix, so clearFragmentsMenu will not
                // pop this screen when another drawer entry is opened.
                addFragmentWithTag(new VIPContentFragment(), "vip_content");
                closeDrawer();
            }
        });

        findViewById(R.id.menu_app_options).setOnClickListener((View v) -> {
            closeDrawer();
            clearFragmentsMenu();

            InitialTermsFragment f = new InitialTermsFragment();
            f.simple = true;
            addFragmentWithTag(f, "MENU_F_SETTINGS");
        });

        findViewById(R.id.menu_pp).setOnClickListener((View v) -> {
            closeDrawer();
            clearFragmentsMenu();

            TextFragment f = new TextFragment();
            f.url = "https://privacy.example/apps/protocool/pp.html";
            f.title = "Privacy Policy";
            addFragmentWithTag(f, "MENU_TX");
        });

        findViewById(R.id.menu_terms).setOnClickListener((View v) -> {
            closeDrawer();
            clearFragmentsMenu();

            TextFragment f = new TextFragment();
            f.url = "https://terms.example/apps/protocool/tc.html";
            f.title = "Terms & Conditions";
            addFragmentWithTag(f, "MENU_TX");
        });

        findViewById(R.id.menu_app_details).setOnClickListener((View v) -> {
            closeDrawer();
        });

        findViewById(R.id.menu_share).setOnClickListener((View v) -> {
            closeDrawer();
            shareApp();
        });

        findViewById(R.id.menu_contact).setOnClickListener((View v) -> {
            closeDrawer();

            Intent email = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email-style messages;
            // with none installed, startActivity throws and the catch below shows a toast.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Protocool App");

            try {
                startActivity(Intent.createChooser(email, "Send email using..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.menu_rate).setOnClickListener((View v) -> {
            closeDrawer();

            RateWrapper.showRate(this);
        });
    }

    // -------------------------------------------------------- Themes
    private void initThemes() {
        theme_select = findViewById(R.id.txt_menu_theme);

        theme_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored theme defaults to white, so the first tap saves black; each later tap
                // flips it back.
                SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
                String theme = prefs.getString("theme", Constants.THEME_WHITE);

                if (theme.equalsIgnoreCase(Constants.THEME_WHITE)) {
                    prefs.edit().putString("theme", Constants.THEME_BLACK).apply();
                } else {
                    prefs.edit().putString("theme", Constants.THEME_WHITE).apply();
                }

                refreshMenuTextTheme();
                refreshAppTheme();
            }
        });

        refreshMenuTextTheme();
    }

    private void refreshAppTheme() {

    }

    /**
     * The label always offers the opposite theme. Any stored value other than black, compared
     * without case, is drawn as the white theme.
     */
    private void refreshMenuTextTheme() {
        SharedPreferences prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        String theme = prefs.getString("theme", Constants.THEME_WHITE);

        if (theme.equalsIgnoreCase(Constants.THEME_BLACK)) {
            theme_select.setTextColor(Color.BLACK);
            theme_select.setText("Switch to white theme");
            theme_select.setBackgroundResource(R.drawable.theme_white);
        } else {
            theme_select.setTextColor(Color.WHITE);
            theme_select.setText("Switch to black theme");
            theme_select.setBackgroundResource(R.drawable.theme_black);
        }
    }

    /**
     * Walks the back stack from the top down and pops each entry whose name starts with "menu_",
     * ignoring case, together with every entry above it. With names ["a", "MENU_TX", "b"], index 2
     * is skipped and index 1 is popped along with "b". popBackStack is asynchronous, so the
     * indices stay valid during the loop. An entry with no name throws; the catch logs it and ends
     * the loop.
     */
    private void clearFragmentsMenu() {
        try {
            FragmentManager fm = getSupportFragmentManager();

            for (int entry = fm.getBackStackEntryCount() - 1; entry >= 0; entry--) {
                FragmentManager.BackStackEntry backStackEntry = fm.getBackStackEntryAt(entry);
                if (backStackEntry.getName().toLowerCase().startsWith("menu_")) {
                    fm.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This can run again from the connectivity poll, so the callback adds a MainMenu only when no
     * fragment tagged "F_MENU" exists yet.
     */
    private void initConsent() {
        AdsConsentWrapper.initAdsConsent(this, "", () -> {
            if (getSupportFragmentManager().findFragmentByTag("F_MENU") == null)
                addFragmentWithTag(new MainMenu(), "F_MENU");
        });
    }

    /**
     * Returns early while the banner map is null and leaves the holder untouched. Unlike
     * refreshBanner, it neither clears the holder nor catches errors.
     */
    @Override
    public void initBanners() {
        RelativeLayout banner_holder = findViewById(R.id.ad_banner);
        if (GlobalSingleton.smartBannersMap == null) {
            return;
        }

        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(1), banner_holder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuCheckChangeEvent event) {
        refreshMenuCheckInterface();
    }

    /**
     * Looks the check-mark views up if they are not set yet, before drawing them.
     */
    private void refreshMenuCheckInterface() {
        if (img_notif == null || img_ads == null) {
            initChecksSideMenu();
        }

        boolean notif = NotificationHandler.getNotificationsEnabled();

        if (notif) {
            img_notif.setImageResource(R.drawable.check);
        } else {
            img_notif.setImageResource(R.drawable.strip_black);
        }

        // A stored "0" shows the ad check mark and any other value shows the strip. The default
        // "1" means the mark stays unchecked until the user toggles it.
        String persisted = GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(), "1");
        if ("0".equalsIgnoreCase(persisted)) {
            img_ads.setImageResource(R.drawable.check);
        } else {
            img_ads.setImageResource(R.drawable.strip_black);
        }
    }

    private void initChecksSideMenu() {
        img_notif = findViewById(R.id.img_notif);
        img_ads = findViewById(R.id.img_ads);
        parent_notif = findViewById(R.id.parent_notif);
        parent_ads = findViewById(R.id.parent_ads);

        // Flips the notification flag and sends the same new value to the remote side, so both
        // hold one state.
        parent_notif.setOnClickListener((View v) -> {
            boolean on = NotificationHandler.getNotificationsEnabled();

            NotificationHandler.setNotificationsEnabled(!on);
            NotificationHandler.refreshNotificationsRemote(!on);

            refreshMenuCheckInterface();
            sendGlobalTermsCheckRefreshEvent();
        });

        // "1" becomes "0"; any other stored value, including an unexpected one, becomes "1".
        parent_ads.setOnClickListener((View v) -> {
            String persisted = GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(), "1");
            if ("1".equalsIgnoreCase(persisted)) {
                GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());
            } else {
                GlobalSingleton.setStringPersistant("1", "npa", GlobalSingleton.getInstance().getActivity());
            }

            refreshMenuCheckInterface();
            sendGlobalTermsCheckRefreshEvent();
        });

        refreshMenuCheckInterface();
    }

    private void sendGlobalTermsCheckRefreshEvent() {
        EventBus.getDefault().post(new TermsCheckChangeEvent());
    }

    @Override
    public void onBackPressed() {
        // When closeDrawer reports that it closed the drawer, the press is consumed after posting
        // AdQueryClickEvent, and no fragment is popped.
        if (closeDrawer()) {
            EventBus.getDefault().post(new AdQueryClickEvent());
            return;
        }

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // On the main menu, back ends the activity. Any other screen posts AdQueryClickEvent and
        // then falls back to the default back handling.
        if (currentFragment instanceof MainMenu) {
            finish();
        } else {
            EventBus.getDefault().post(new AdQueryClickEvent());
            super.onBackPressed();
        }
    }

    /**
     * Set in initInternetListener and stopped in onDestroy.
     */
    UIUpdater mUIUpdater = null;
    // onCreate has already run initConsent when the watcher starts.
    boolean app_opened = true;
    @Override
    public void initInternetListener() {
        mUIUpdater = new UIUpdater(new Runnable() {
            @Override
            public void run() {
                // While offline, showNoInternet is called again on every one-second tick, not only
                // the first.
                if (!AppUtils.hasInternet(MainActivity.this)) {
                    showNoInternet();
                    // Clearing the flag makes the next online tick hide the banner and run
                    // initConsent again. That callback adds a MainMenu only when none is open.
                    app_opened = false;
                } else {
                    if (!app_opened) {
                        hideNoInternet();
                        app_opened = true;
                        // Runs consent setup again once the connection is back.
                        initConsent();
                    }
                }
            }
        });
        // The first check runs right away inside this call, before onCreate returns; later checks
        // follow on the handler.
        mUIUpdater.startUpdates(); // start display update
    }

    public class UIUpdater {
        // Create a Handler that uses the Main Looper to run in
        private Handler mHandler = new Handler(Looper.getMainLooper());

        private Runnable mStatusChecker;
        /**
         * Milliseconds. 1000 gives one second between the end of one check and the start of the
         * next.
         */
        private int UPDATE_INTERVAL = 1000;

        /**
         * Creates a UIUpdater object, that can be used to
         * perform UI updates on a specified time interval.
         * @param uiUpdater A runnable containing the update routine.
         */
        public UIUpdater(final Runnable uiUpdater) {
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    // Run the passed runnable
                    uiUpdater.run();
                    // Re-run it after the update interval
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            };
        }

        /**
         * Starts the periodical update routine (mStatusChecker
         * adds the callback to the handler).
         */
        public synchronized void startUpdates(){
            // Runs the checker directly, so the first tick happens now and each tick posts the
            // next. Each call starts its own chain of posts.
            mStatusChecker.run();
        }

        /**
         * Stops the periodical update routine from running,
         * by removing the callback.
         */
        public synchronized void stopUpdates(){
            // Removes every pending post of the one checker runnable, which ends every chain
            // started by startUpdates.
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

}
