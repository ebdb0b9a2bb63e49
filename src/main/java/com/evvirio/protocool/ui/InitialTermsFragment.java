/*
 * Shows a consent screen for notifications and ad personalisation, with a yes row and a no row for
 * each. initActions binds the views and sets each row to store its choice, post a
 * MenuCheckChangeEvent and redraw the check icons. refreshInterface reads the stored values back,
 * so the icons always show what is saved, not just what was tapped. The simple flag picks between
 * a settings mode, where notifications are shown and the button goes back, and a first-run mode,
 * where notifications are hidden and the button records consent and opens the main menu.
 */
package com.evvirio.protocool.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvirio.protocool.R;
import com.evvirio.protocool.util.helpers.NotificationHandler;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.MenuCheckChangeEvent;
import com.evvirio.protocool.util.storage.TermsCheckChangeEvent;
import com.evvirio.protocool.util.ui.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InitialTermsFragment extends BaseFragment
{

    View parent_notifications;

    View parent_notif_no;
    View parent_notif_yes;

    View parent_ads_no;
    View parent_ads_yes;

    ImageView img_notif_no;
    ImageView img_notif_yes;

    ImageView img_ads_no;
    ImageView img_ads_yes;

    /**
     * Must be set before onActivityCreated, which reads it once in initActions.
     */
    public boolean simple = false;

    public InitialTermsFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_terms_initial, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initActions();
    }

    private void initActions()
    {

        parent_notifications = rootView.findViewById(R.id.parent_notifications);

        parent_notif_no = rootView.findViewById(R.id.parent_notif_no);
        parent_notif_yes = rootView.findViewById(R.id.parent_notif_yes);

        parent_ads_no = rootView.findViewById(R.id.parent_ads_no);
        parent_ads_yes = rootView.findViewById(R.id.parent_ads_yes);

        img_notif_no = rootView.findViewById(R.id.img_notif_no);
        img_notif_yes = rootView.findViewById(R.id.img_notif_yes);

        img_ads_no = rootView.findViewById(R.id.img_ads_no);
        img_ads_yes = rootView.findViewById(R.id.img_ads_yes);

        // NotificationHandler is initialised before any row can read or change the notification
        // setting.
        NotificationHandler.init(getBaseActivity());

        parent_notif_yes.setOnClickListener(v -> {

            NotificationHandler.setNotificationsEnabled(true);

            NotificationHandler.refreshNotificationsRemote(true);

            sendGlobalChangeEvent();

            refreshInterface();
        });

        parent_notif_no.setOnClickListener(v -> {
            NotificationHandler.setNotificationsEnabled(false);

            NotificationHandler.refreshNotificationsRemote(false);

            sendGlobalChangeEvent();

            refreshInterface();
        });

        parent_ads_yes.setOnClickListener(v -> {

            // The stored "npa" value is "0" for the yes row and "1" for the no row;
            // refreshInterface reads these back.
            GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());

            sendGlobalChangeEvent();

            refreshInterface();
        });

        parent_ads_no.setOnClickListener(v -> {
            GlobalSingleton.setStringPersistant("1", "npa", GlobalSingleton.getInstance().getActivity());

            sendGlobalChangeEvent();

            refreshInterface();
        });

        if (simple)
        {
            parent_notifications.setVisibility(View.VISIBLE);
            TextView bt_continue = rootView.findViewById(R.id.bt_continue);
            bt_continue.setText("SAVE");
            bt_continue.setOnClickListener(v -> GlobalSingleton.getInstance().getActivity().onBackPressed());
        } else
        {
            // The first-run path sets an unset "npa" to "0", so the ads-yes row starts checked; a
            // choice already stored stays.
            if (GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity()).isEmpty())
                GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());

            parent_notifications.setVisibility(View.GONE);
            // Continue stores 1 under "consent" plus the package name, removes the terms fragment
            // by its tag, then adds MainMenu.
            rootView.findViewById(R.id.bt_continue).setOnClickListener(view -> {
                GlobalSingleton.setIntPersistant(
                        1,
                        "consent" + GlobalSingleton.getInstance().getActivity().getPackageName(),
                        GlobalSingleton.getInstance().getActivity());

                clearFragmentByTag("FRAGMENT_TERMS");
                addFragmentWithTag(new MainMenu(), "F_MENU", GlobalSingleton.getInstance().getActivity());
            });
        }

        refreshInterface();
    }

    private void refreshInterface()
    {
        if (NotificationHandler.getNotificationsEnabled())
        {
            img_notif_yes.setImageResource(R.drawable.check);
            img_notif_no.setImageResource(R.drawable.strip_black);
        } else
        {
            img_notif_yes.setImageResource(R.drawable.strip_black);
            img_notif_no.setImageResource(R.drawable.check);
        }

        // A missing "npa" reads as "1", so the no row is checked; only "0" checks yes.
        if ("0".equalsIgnoreCase(GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(), "1")))
        {
            img_ads_yes.setImageResource(R.drawable.check);
            img_ads_no.setImageResource(R.drawable.strip_black);
        } else
        {
            img_ads_yes.setImageResource(R.drawable.strip_black);
            img_ads_no.setImageResource(R.drawable.check);
        }


    }

    private void sendGlobalChangeEvent()
    {

        EventBus.getDefault().post(new MenuCheckChangeEvent());
    }

    /**
     * Redraws the icons on the main thread whenever a TermsCheckChangeEvent is posted, keeping
     * this screen in step with changes made elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TermsCheckChangeEvent event)
    {
        refreshInterface();
    }
}
