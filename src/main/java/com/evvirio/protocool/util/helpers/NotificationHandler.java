/*
 * Keeps the Firebase Messaging topic subscription in line with a notifications flag stored in
 * preferences, which defaults to true. init stores the activity in a static field, because the
 * flag is read and written through it. It then subscribes or unsubscribes according to the stored
 * value.
 */
package com.evvirio.protocool.util.helpers;

import android.app.Activity;
import android.content.Context;

import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.ui.base.BaseActivity;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationHandler {

    static final String SAVE_NOTIF_KEY = "tipz_124com.apex.protocool";
    static final String TOPIC_NAME = "predictor";
    static BaseActivity act;

    public static void init(Activity act) {
        // The cast throws ClassCastException for an activity that is not a BaseActivity.
        NotificationHandler.act = (BaseActivity)act;
        initNotifications();
    }

    private static void initNotifications() {
        // sync the topic subscription with the stored preference
        refreshNotificationsRemote(getNotificationsEnabled());
    }

    private static void initActions() {
    }

    public static void refreshNotificationsRemote(boolean notificationsEnabled) {
        if (notificationsEnabled) {
            FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_NAME);
        }
        else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC_NAME);
        }
    }

    /**
     * Both accessors need init to have run first; until then act is null.
     */
    public static boolean getNotificationsEnabled() {
        return act.getSharedPreferences(act.getPackageName() + Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(SAVE_NOTIF_KEY, true);
    }

    /**
     * commit writes synchronously and reports success. It does not touch the subscription, which
     * changes only when refreshNotificationsRemote is called.
     */
    public static boolean setNotificationsEnabled(boolean toggle) {
        return act.getSharedPreferences(act.getPackageName() + Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(SAVE_NOTIF_KEY, toggle)
                .commit();
    }
}
