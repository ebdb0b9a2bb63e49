/*
 * Shows a consent screen where the user picks between two ad options, and loads a terms page into
 * a web view. The choice is stored under the "npa" key as "0" for Yes or "1" for No. Setup runs
 * after the activity is created: initActions wires the clicks and draws the current choice, then
 * the terms page loads. Each choice click stores its value, posts a MenuCheckChangeEvent and
 * redraws the two marks; a TermsCheckChangeEvent handled on the main thread also redraws them.
 * Continue records consent, removes the fragment by its tag and calls listeners, which must be set
 * before then. Exit finishes the host activity.
 */
package com.evvirio.protocool.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evvirio.protocool.R;
import com.evvirio.protocool.util.helpers.AdsConsentWrapper;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.MenuCheckChangeEvent;
import com.evvirio.protocool.util.storage.TermsCheckChangeEvent;
import com.evvirio.protocool.util.ui.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsentFragment extends BaseFragment  {

    ImageView img_ads_yes,img_ads_no;
    View parent_ads_no,parent_ads_yes,parent_notifications;

    /**
     * Callback run after Continue saves consent; it is null until the host assigns it.
     */
    public AdsConsentWrapper.AdsConsentWrapperResponse listeners=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_sy_fragment_consent_w, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Actions are wired before the page loads, so the marks show the stored choice right away.
        initActions();
        initTermsText();

    }

    private void initTermsText(){
        WebView wb = rootView.findViewById(R.id.web);
        String tcURL="https://terms-host.example/terms/tc.html";
        wb.loadUrl(tcURL);
    }

    private void initActions(){
        // An unset choice is stored as "0", so the screen opens with the Yes option selected; a
        // choice already made stays when the screen is set up again.
        if (GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity()).isEmpty())
            GlobalSingleton.setStringPersistant("0","npa",GlobalSingleton.getInstance().getActivity());

        parent_notifications = rootView.findViewById(R.id.parent_notifications);
        parent_ads_no = rootView.findViewById(R.id.parent_ads_no);
        parent_ads_yes = rootView.findViewById(R.id.parent_ads_yes);
        img_ads_no = rootView.findViewById(R.id.img_ads_no);
        img_ads_yes = rootView.findViewById(R.id.img_ads_yes);

        // Each tap saves first, then notifies and redraws, so listeners and refreshInterface both
        // read the new value.
        parent_ads_yes.setOnClickListener(view -> {
            GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });

        parent_ads_no.setOnClickListener(view -> {
            GlobalSingleton.setStringPersistant("1", "npa", GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });

        refreshInterface();

        rootView.findViewById(R.id.bt_exit).setOnClickListener(view -> {
            getActivity().finish();

        });

        rootView.findViewById(R.id.bt_continue).setOnClickListener(view -> {
            // The consent flag key ends with the package name, so it is stored per application
            // package, with 1 marking consent as given.
            GlobalSingleton.setIntPersistant(1,"consent"+GlobalSingleton.getInstance().getActivity().getPackageName(),GlobalSingleton.getInstance().getActivity());
            // The fragment is removed before the callback runs, so the callback works with the
            // screen already gone.
            clearFragmentByTag("FRAGMENT_CONSENT");
            listeners.onAdsConsentWasSaved();
        });

    }

    private void refreshInterface(){
        // A missing value reads as "0" and shows the Yes mark. Any other stored value, "1"
        // included, shows No. Each branch sets one mark and clears the other, so exactly one is
        // visible.
        if("0".equalsIgnoreCase(GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(),"0"))){
            img_ads_yes.setImageResource(R.drawable.round_white);
            img_ads_no.setImageDrawable(null);
        }else{
            img_ads_yes.setImageDrawable(null);
            img_ads_no.setImageResource(R.drawable.round_white);
        }
    }


    private void sendGlobalChangeEvent(){
        EventBus.getDefault().post(new MenuCheckChangeEvent());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TermsCheckChangeEvent value) {
        refreshInterface();
    }

}
