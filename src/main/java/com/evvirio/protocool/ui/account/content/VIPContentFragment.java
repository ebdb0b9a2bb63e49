/*
 * Controls access to the VIP tip list and shows it by day. On creation and on each
 * MenuRefreshEvent, startRefresh checks the stored login and transactions. A logged-out user, or
 * one without a valid transaction for product 51, gets a prompt that opens login or buy options. A
 * subscriber instead triggers a GET of the games feed. The parsed tips are kept in games and
 * filtered by the date field, trying tomorrow first and falling back to today; a calendar lets the
 * user pick another day within a bounded range, and the list is rebuilt for that day.
 */
package com.evvirio.protocool.ui.account.content;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.protocool.R;
import com.evvirio.protocool.ui.GamesAdapter;
import com.evvirio.protocool.ui.account.BaseAccountFragment;
import com.evvirio.protocool.ui.account.LoginSignupFragment;
import com.evvirio.protocool.ui.account.events.MenuRefreshEvent;
import com.evvirio.protocool.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.protocool.util.backup.RemoteTransaction;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;
import com.evvirio.protocool.util.helpers.AppUtils;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.Tip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VIPContentFragment extends BaseAccountFragment {

    /**
     * Day currently shown, as dd-MM-yyyy text. It is set by initInterfaceInitial and the date
     * picker, and showDatePicker splits it back into numbers, so it must keep that format.
     */
    String date = null;
    /**
     * Full tip list from the last successful download; picking a date refilters this list instead
     * of fetching again.
     */
    ArrayList<Tip> games;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_games,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        startRefresh();

        initRemoveAdsAction();
    }

    /**
     * Any exception here, such as from a layout without remove_ads, is swallowed so setup still
     * completes. The button opens buy options showing only the remove-ads section.
     */
    private void initRemoveAdsAction() {

        try {

            rootView.findViewById(R.id.remove_ads).setOnClickListener(view -> addFragmentWithTag(new BuyOptionsFragment(true,false),"vip_buy_options",getBaseActivity()));

        } catch (Exception e){

        }
    }

    /**
     * Runs on the main thread when a MenuRefreshEvent is posted, as BuyOptionsFragment does after
     * syncing a purchase, so a new subscription unlocks the list without reopening the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuRefreshEvent event) {
        startRefresh();
    }

    private void startRefresh() {

        View buy_parent = rootView.findViewById(R.id.parent_buy);
        // The top banner opens buy options with only the VIP section, whatever the login state.
        rootView.findViewById(R.id.parent_top).setOnClickListener(v -> addFragmentWithTag(new BuyOptionsFragment(false,true),"vip_buy_options",getBaseActivity()));

        TextView txt_buy = rootView.findViewById(R.id.txt_buy);

        if (!SharedPrefsHandler.isLoggedIn(getActivity())){
            //not logged
            txt_buy.setText("Login to Access VIP Content");
            buy_parent.setVisibility(View.VISIBLE);
            buy_parent.setOnClickListener(v -> addFragmentWithTag(new LoginSignupFragment(),"menu_F_LOGIN",getBaseActivity()));
            rootView.findViewById(R.id.list).setVisibility(View.GONE);
            return;
        }

        //check if user has bought
        boolean has_bought_vip = false;
        RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(getActivity());

        // One valid transaction with product id 51 is enough. Other ids and invalid entries are
        // ignored, and an empty array leaves access denied.
        for (RemoteTransaction trans : transactions)
        {
            if (trans.productid == 51 ){
                if (trans.isValid()){
                    has_bought_vip = true;
                }
            }
        }

        if (has_bought_vip){

            buy_parent.setVisibility(View.GONE);
            rootView.findViewById(R.id.list).setVisibility(View.VISIBLE);
            startDownload();
        } else {

            txt_buy.setText("Subscribe to Access VIP Content");
            buy_parent.setVisibility(View.VISIBLE);
            buy_parent.setOnClickListener(v -> addFragmentWithTag(new BuyOptionsFragment(false,true),"vip_buy_options",getBaseActivity()));
            rootView.findViewById(R.id.list).setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new request queue and sends a GET; both callbacks hide the loading
     * indicator. A body that is not JSON, or lacks a games array, or fails during list setup,
     * shows the same unavailable toast as a network error and leaves games and the calendar as
     * they were.
     */
    private void startDownload() {
        showLoading();

        String requestUrl = "https://service.example/apps/vip_games.php";

        StringRequest strReq = new StringRequest(Request.Method.GET,
                requestUrl, response -> {

            try {

                JSONObject obj = new JSONObject(response);
                games = AppUtils.getMatchesFromJSONArray(obj.getJSONArray("games"));
                // initInterfaceInitial must run first: it sets date and reports whether tomorrow
                // has tips, and initCalendar needs that result to bound the picker.
                initCalendar(initInterfaceInitial(games));

            } catch (Exception e) {
                showToastRelease("Service is unavailable right now. Please come back later.");
            }

            hideLoading();

        }, error -> {
            hideLoading();
            //error
            showToastRelease("Service is unavailable right now. Please come back later.");
        });
        RequestQueue rQueue = Volley.newRequestQueue(getActivity());
        rQueue.add(strReq);
    }

    /**
     * Tips match a day when their time text, before the first space, equals that day in
     * dd-MM-yyyy. If no tip matches tomorrow, the day falls back to today, even when today is
     * empty too. Returns true only when tomorrow had tips.
     */
    private boolean initInterfaceInitial(ArrayList<Tip> data){

        //set date as tomorrow and check if games exists
        date = AppUtils.getTodayStringDateFormatCustom("dd-MM-yyyy",System.currentTimeMillis() + (1000*3600*24));

        ArrayList<Tip> extracted_temp_games = new ArrayList<Tip>();
        for (Tip tip : data){
            String[] date_split = tip.time.split(" ");
            if (date_split[0].equalsIgnoreCase(date)) extracted_temp_games.add(tip);
        }

        boolean has_games = true;

        if (extracted_temp_games.size() == 0) {
            //set default date to today = no games default for tomorrow
            date = AppUtils.getTodayStringDateFormatCustom("dd-MM-yyyy",System.currentTimeMillis());
            has_games = false;
        }

        // This second pass uses the final date, which may have switched from tomorrow to today.
        ArrayList<Tip> extracted_games = new ArrayList<Tip>();
        for (Tip tip : data){
            String[] date_split = tip.time.split(" ");
            if (date_split[0].equalsIgnoreCase(date)) extracted_games.add(tip);
        }

        extracted_games = sortGames(extracted_games);

        if (extracted_games.size() == 0) showNoGames(date); else hideNoGames();

        ListView list = rootView.findViewById(R.id.list);
        GamesAdapter adapter = new GamesAdapter(GlobalSingleton.activity,0,extracted_games);
        list.setAdapter(adapter);

        return has_games;
    }




    /**
     * Sorts in place and returns the same list. The order is set by the second comparator:
     * ascending sport number, then time text compared ignoring case. For example, tips with sport
     * 2 and 1 end up sport 1 first, and two tips of sport 1 are ordered by their time strings.
     */
    private ArrayList<Tip> sortGames(ArrayList<Tip> extracted_games) {

        //by sport
        Comparator<Tip> mComparator1 = new Comparator<Tip>() {
            @Override
            public int compare(Tip game_1, Tip game_2) {
                return Integer.compare(game_1.sport,game_2.sport);
            }
        };

        Collections.sort(extracted_games, mComparator1);

        //by time
        Comparator<Tip> mComparator2 = new Comparator<Tip>() {
            @Override
            public int compare(Tip game_1, Tip game_2) {
                if (game_1.sport == game_2.sport) {
                    return game_1.time.compareToIgnoreCase(game_2.time);
                } else return Integer.compare(game_1.sport, game_2.sport);
            }
        };

        Collections.sort(extracted_games,mComparator2);

        return extracted_games;
    }

    /**
     * Does the same filtering, sorting and adapter setup as initInterfaceInitial, but for a given
     * date and with no fallback; called after the picker changes the day.
     */
    private void initInterface(ArrayList<Tip> data, String date){

        ArrayList<Tip> extracted_games = new ArrayList<Tip>();
        for (Tip tip : data){
            String[] date_split = tip.time.split(" ");
            if (date_split[0].equalsIgnoreCase(date)) extracted_games.add(tip);
        }
        extracted_games = sortGames(extracted_games);

        if (extracted_games.size() == 0) showNoGames(date); else hideNoGames();

        ListView list = rootView.findViewById(R.id.list);
        GamesAdapter adapter = new GamesAdapter(GlobalSingleton.activity,0,extracted_games);
        list.setAdapter(adapter);
    }

    /**
     * The listener captures has_tomorrow, so every later pick keeps the bounds set on the first
     * load.
     */
    private void initCalendar(boolean has_tomorrow) {

        View calendar = rootView.findViewById(R.id.calendar);

        calendar.setOnClickListener(v -> {
            showDatePicker(has_tomorrow);
        });
    }

    private void showDatePicker(boolean has_tomorrow) {

        // date is dd-MM-yyyy, so the parts are day, month, year. The month is reduced by one below
        // because DatePickerDialog months are 0-based, and the callback adds one back.
        String[] date_split = date.split("-");

        int mDay = Integer.parseInt(date_split[0]);
        int mMonth = Integer.parseInt(date_split[1]);
        int mYear = Integer.parseInt(date_split[2]);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                (view, year, monthOfYear, dayOfMonth) -> {

                    String tmp_date = AppUtils.formatDate(year, monthOfYear + 1, dayOfMonth,"-");
                    // Rebuilds only when the picked day's text differs from the one already shown.
                    if (!date.equalsIgnoreCase(tmp_date)){
                        date = tmp_date;
                        initInterface(games,date);
                    }



                }, mYear, mMonth - 1, mDay);
        // The earliest pick is ten days back: 1000*3600*24*10 = 864,000,000 ms before now. The
        // latest is tomorrow when tomorrow had tips, otherwise today.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000 * 3600 * 24 * 10);
        if (has_tomorrow) datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + (1000 * 3600 * 24));
        else datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Looked up on first use by showNoGames or hideNoGames and reused afterwards.
     */
    View parent_no_games;
    TextView date_no_games;

    public void showNoGames(String date){

        if (parent_no_games == null) parent_no_games = rootView.findViewById(R.id.parent_no_games);
        if (date_no_games == null) date_no_games = rootView.findViewById(R.id.date_no_games);

        date_no_games.setText(""+date);
        parent_no_games.setVisibility(View.VISIBLE);
    }

    public void hideNoGames(){

        if (parent_no_games == null) parent_no_games = rootView.findViewById(R.id.parent_no_games);

        parent_no_games.setVisibility(View.GONE);
    }

}
