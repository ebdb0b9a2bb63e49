/*
 * Shows the tips (games with odds) dated on one day, taken from the games list that must be set
 * before the activity is created. onActivityCreated first builds the banner, which fixes the
 * list's top padding. It then builds the slide animations and picks tomorrow if any tip is dated
 * tomorrow, else today. The tips for that date are filtered and sorted and handed to a
 * GamesAdapter. The calendar button opens a date picker whose choice filters the same list again.
 * The date field is shared by the first pick, the picker and its callback, and list scrolling
 * hides or shows the banner through isHidden.
 */
package com.evvirio.protocool.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.protocool.R;
import com.evvirio.protocool.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.protocool.util.helpers.AppUtils;
import com.evvirio.protocool.util.helpers.smartbanners.SmartBannerView;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.Tip;
import com.evvirio.protocool.util.ui.ObsevableListView;
import com.evvirio.protocool.util.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GamesFragment extends BaseFragment {

    /**
     * Acts as a switch, not as the value shown: any value other than "0" (any case) makes initList
     * show the product of the listed odds.
     */
    public String combined_odd = "0";
    public boolean hide_header = false;
    /**
     * List top padding in pixels, worked out from the banner in initBanners; it stays 0 when there
     * are no banner settings and is passed to every GamesAdapter.
     */
    int padding_top = 0;


    //BANNERS
    SmartBannerView banner;
    /**
     * Key used to look up this fragment's banner settings in GlobalSingleton.smartBannersMap.
     */
    public int banner_id;

    //HEADER
    int[] images_unselected;
    /**
     * The four arrays hold one slot per header tab, indexed 0..8; slot 0 is the all-sports tab and
     * slots 1..8 match Tip.sport codes.
     */
    int[] images_selected;
    ImageView[] img_base_list = null;
    ImageView[] img_main_list = null;
    View[] parents_list = null;

    //LIST
    ObsevableListView list;

    //BLANK
    View parent_blank;
    ImageView img_blank;

    //NO GAMES AVAILABLE
    View parent_no_games;
    TextView date_no_games;


    // ANIMATIONS
    Animation animDown;
    Animation animUp;
    /**
     * True while the banner is slid away; hide and show check it so each direction runs only once
     * per change.
     */
    public boolean isHidden = false;

    /**
     * Must be set before onActivityCreated; when it is null the fragment restarts its activity
     * instead of building the screen.
     */
    public ArrayList<Tip> games;

    /**
     * The date now shown, kept as dd-MM-yyyy; set by initInterfaceInitial and replaced by each new
     * date picked in the picker.
     */
    String date = null;

    public boolean oneDayHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept so that every later findViewById in this class searches this inflated
        // layout.
        return rootView = inflater.inflate(R.layout.fragment_games, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without games there is nothing to show, so the host activity is relaunched with its own
        // intent. The posted runnable lets the current lifecycle callback return first, and
        // overridePendingTransition(0, 0) with NO_ANIMATION keeps the relaunch from animating.
        if (games == null) {

            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    Intent intent = getActivity().getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    GlobalSingleton.activity.overridePendingTransition(0, 0);
                    GlobalSingleton.activity.finish();
                    GlobalSingleton.activity.overridePendingTransition(0, 0);
                    startActivity(intent);
                }
            });


            // Returning here skips the setup below, so banner, animations and list stay unset.
            return;
        }

        // initBanners must run before showGames, because it sets padding_top, which initList
        // passes to the adapter.
        initBanners();
        initAnimations();

        showGames();

        initRemoveAdsAction();
    }

    private void initRemoveAdsAction() {
        // Any exception is caught and ignored, for example when the layout has no remove_ads view;
        // the rest of the screen still works.
        try {

            rootView.findViewById(R.id.remove_ads).setOnClickListener(view -> {
                addFragmentWithTag(new BuyOptionsFragment(true, false), "vip_buy_options", getBaseActivity());
            });

        } catch (Exception e) {
        }
    }

    /**
     * Only acts when oneDayHistory is set and games has at least one tip. If AppUtils.datesCompare
     * returns true for today and the first tip's formattedTime, the blank panel with the
     * all-sports image replaces the list and combined odd; otherwise the blank panel is hidden.
     */
    private void initOneDayHistory() {
        if (!oneDayHistory) return;
        if (games == null) return;
        if (games.size() == 0) return;
        Tip tip = games.get(0);
        String today = AppUtils.getTodayStringDateFormatTip();
        if (AppUtils.datesCompare(today, tip.formattedTime)) {
            //show no data
            showBlank(0);
            rootView.findViewById(R.id.parent_comb_odd).setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        } else {
            hideBlank();
        }
    }

    private void initHideHeader() {
        if (hide_header) {
            View header = rootView.findViewById(R.id.header);
            // Setting the height to 0 keeps the header in the RelativeLayout while it takes no
            // space.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) header.getLayoutParams();
            param.height = 0;
            header.setLayoutParams(param);
        } else {
            rootView.findViewById(R.id.header).setVisibility(View.VISIBLE);
        }
    }

    private void initCombinedOdd(String combined_odd) {
        // A null value hides the combined-odd row instead of showing empty text.
        if (combined_odd != null) {

            TextView comb_odd = rootView.findViewById(R.id.comb_odd);
            View parent_comb_odd = rootView.findViewById(R.id.parent_comb_odd);

            comb_odd.setText(combined_odd);
            parent_comb_odd.setVisibility(View.VISIBLE);

        } else {
            rootView.findViewById(R.id.parent_comb_odd).setVisibility(View.GONE);
        }
    }


    private void initBlank() {
        parent_blank = rootView.findViewById(R.id.parent_blank);
        img_blank = rootView.findViewById(R.id.img_blank);
        parent_blank.setVisibility(View.GONE);
    }

    private void initBanners() {
        RelativeLayout container = rootView.findViewById(R.id.cont_banner);
        // With no banner map, banner stays null and padding_top stays 0; hide and show then do
        // nothing.
        if (GlobalSingleton.smartBannersMap == null)
            return;
        banner = SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(banner_id), container);
        padding_top = AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, getBaseActivity());
    }

    private void initAnimations() {
        animDown = AnimationUtils.loadAnimation(GlobalSingleton.getInstance().getActivity(), R.anim.go_down);
        animUp = AnimationUtils.loadAnimation(GlobalSingleton.getInstance().getActivity(), R.anim.go_up);

        // The banner is made visible when the downward slide starts and set to GONE only after the
        // upward slide ends, so it is seen during both slides. These listeners only run for
        // animations started by show or hide, which need a non-null banner.
        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                banner.getView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });

        animUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                banner.getView().setVisibility(View.GONE);
            }
        });

    }


    private void initHeader() {


        images_unselected = new int[9];
        images_selected = new int[9];

        img_base_list = new ImageView[9];
        img_main_list = new ImageView[9];

        parents_list = new View[9];
        Context context = GlobalSingleton.getInstance().getActivity();

        for (int index = 1; index <= 9; index++) {
            // Views are found by name, base_1..base_9 and main_1..main_9, so the layout must have
            // all nine pairs; slot i-1 holds tab i.
            int id_base = context.getResources().getIdentifier("base_" + index, "id", context.getPackageName());
            int id_main = context.getResources().getIdentifier("main_" + index, "id", context.getPackageName());

            img_base_list[index - 1] = rootView.findViewById(id_base);
            img_main_list[index - 1] = rootView.findViewById(id_main);
            // The parent of each base image is the click target for the whole tab.
            parents_list[index - 1] = (View) img_base_list[index - 1].getParent();
        }

        images_unselected[0] = R.drawable.w_s_all_2;
        images_unselected[1] = R.drawable.w_s_soccer;
        images_unselected[2] = R.drawable.w_s_tennis;
        images_unselected[3] = R.drawable.w_s_basketball;
        images_unselected[4] = R.drawable.w_s_hockey;
        images_unselected[5] = R.drawable.w_s_handball;
        images_unselected[6] = R.drawable.w_s_volley;
        images_unselected[7] = R.drawable.w_s_baseball;
        images_unselected[8] = R.drawable.w_s_snooker;

        images_selected[0] = R.drawable.ws_s_all_2;
        images_selected[1] = R.drawable.ws_s_soccer;
        images_selected[2] = R.drawable.ws_s_tennis;
        images_selected[3] = R.drawable.ws_s_basketball;
        images_selected[4] = R.drawable.ws_s_hockey;
        images_selected[5] = R.drawable.ws_s_handball;
        images_selected[6] = R.drawable.ws_s_volley;
        images_selected[7] = R.drawable.ws_s_baseball;
        images_selected[8] = R.drawable.ws_s_snooker;

        // Selects the all-sports tab at start, which also fills the list through
        // initListViewWithSport.
        selectViewByIndex(0);

        for (int index = 0; index < 9; index++) {

            final int id = index;

            parents_list[index].setOnClickListener(v -> selectViewByIndex(id));
        }


        ImageView arrowLeft = rootView.findViewById(R.id.arrow_left);
        ImageView arrowRight = rootView.findViewById(R.id.arrow_right);

        HorizontalScrollView scroll = rootView.findViewById(R.id.scroll);

        // fullScroll jumps to the far start or end, not one tab. Posting runs it on the scroll
        // view's queue after the work already queued there.
        arrowLeft.setOnClickListener(v -> scroll.post(() -> scroll.fullScroll(View.FOCUS_LEFT)));
        arrowRight.setOnClickListener(v -> scroll.post(() -> scroll.fullScroll(View.FOCUS_RIGHT)));

    }

    private void selectViewByIndex(int index) {

        // Every base image is hidden and no step here shows one again. Then each tab icon is reset
        // before the chosen one gets its selected image. index must be 0..8.
        for (ImageView img : img_base_list)
            img.setVisibility(View.GONE);

        for (int imgI = 0; imgI < 9; imgI++)
            img_main_list[imgI].setImageResource(images_unselected[imgI]);

        img_main_list[index].setImageResource(images_selected[index]);

        initListViewWithSport(index);

    }

    private void initListViewWithSport(int sportIndex) {
        if (list == null)
            list = rootView.findViewById(R.id.list);

        ArrayList<Tip> games_copy = new ArrayList<>();

        // Tab 0 uses games itself; any other tab builds a new list of tips whose sport equals the
        // tab index. For example, tab 3 keeps only tips with sport == 3.
        if (sportIndex == 0) {

            games_copy = games;

        } else {

            for (Tip tip : games) {
                if (tip.sport == sportIndex)
                    games_copy.add(tip);
            }
        }

        // games_copy can only be null for tab 0 with games null; then the blank panel is shown and
        // the list is left as it was.
        if (games_copy == null) {
            showBlank(sportIndex);
            return;
        }

        // An empty list still gets an adapter, so the old rows are cleared while the blank panel
        // shows.
        if (games_copy.size() == 0)
            showBlank(sportIndex);
        else hideBlank();

        list.resetCountObservableFix();

        games_copy = AppUtils.sortbySports_StartHour(games_copy);

        GamesAdapter adapter = new GamesAdapter(sportIndex, padding_top, GlobalSingleton.getInstance().getActivity(), 0, games_copy);
        list.setAdapter(adapter);


        // Scrolling up brings the banner back and scrolling down slides it away.
        list.setListeners(new ObsevableListView.OnScrollStateChanged() {
            @Override
            public void onScrolledUp() {
                show();

            }

            @Override
            public void onScrolledDown() {
                hide();
            }
        });

    }


    public void hide() {

        // The isHidden guard stops repeated scroll events from restarting the same animation; without
        // banner settings there is no banner to slide.
        if (isHidden || banner == null)
            return;

        // clearAnimation stops a slide still running, so the new one starts from its own start.
        banner.getView().clearAnimation();
        banner.getView().startAnimation(animUp);
        isHidden = true;

    }

    public void show() {

        // Only acts when the banner was hidden and exists.
        if (!isHidden || banner == null)
            return;

        banner.getView().clearAnimation();
        banner.getView().startAnimation(animDown);
        isHidden = false;

    }


    private void showBlank(int sportIndex) {

        // Tab codes 0..8 map to the same icons as images_unselected; any other code keeps the
        // previous image but still shows the panel.
        switch (sportIndex) {
            case 0:
                img_blank.setImageResource(R.drawable.w_s_all_2);
                break;
            case 1:
                img_blank.setImageResource(R.drawable.w_s_soccer);
                break;
            case 2:
                img_blank.setImageResource(R.drawable.w_s_tennis);
                break;
            case 3:
                img_blank.setImageResource(R.drawable.w_s_basketball);
                break;
            case 4:
                img_blank.setImageResource(R.drawable.w_s_hockey);
                break;
            case 5:
                img_blank.setImageResource(R.drawable.w_s_handball);
                break;
            case 6:
                img_blank.setImageResource(R.drawable.w_s_volley);
                break;
            case 7:
                img_blank.setImageResource(R.drawable.w_s_baseball);
                break;
            case 8:
                img_blank.setImageResource(R.drawable.w_s_snooker);
                break;
        }
        parent_blank.setVisibility(View.VISIBLE);

    }

    private void hideBlank() {
        parent_blank.setVisibility(View.GONE);
    }

    private void showGames() {
        // The flag says whether any tip is dated tomorrow; the calendar uses it to allow tomorrow
        // as the last date.
        boolean next_day_is_available = initInterfaceInitial(games);
        initCalendar(next_day_is_available);
    }

    private void initList(ArrayList<Tip> tips) {
        if (list == null)
            list = rootView.findViewById(R.id.list);

        // The product starts at 1, so an empty list gives 1. If an odd fails to parse, the loop
        // stops and keeps the partial product: odds "1.50", "2.00", "x" give 3.0.
        float odd = 1;
        try {
            for (Tip tip : tips)
                odd *= Float.parseFloat(tip.odd);
        } catch (Exception e) {
        }

        if (!combined_odd.equalsIgnoreCase("0"))
            initCombinedOdd(AppUtils.formatOdd("" + odd));

        list.resetCountObservableFix();
        // This list is not filtered by sport, so the adapter gets tab 0.
        GamesAdapter adapter = new GamesAdapter(0, padding_top, GlobalSingleton.getInstance().getActivity(), 0, tips);
        list.setAdapter(adapter);

        list.setListeners(new ObsevableListView.OnScrollStateChanged() {
            @Override
            public void onScrolledUp() {
                show();
            }

            @Override
            public void onScrolledDown() {
                hide();
            }
        });

    }


    private boolean initInterfaceInitial(ArrayList<Tip> tips) {
        // One day ahead: 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int.
        String tomorrow = AppUtils.getTodayStringDateFormatCustom("dd-MM-yyyy", System.currentTimeMillis() + 24 * 3600 * 1000);

        ArrayList<Tip> tomorrow_tips = new ArrayList<Tip>();
        // A tip's date is the text of time before the first space. It must match the dd-MM-yyyy
        // text of tomorrow to count.
        for (Tip tip : tips) {
            String entry_date = tip.time.split(" ")[0];
            if (entry_date.equalsIgnoreCase(tomorrow))
                tomorrow_tips.add(tip);
        }

        boolean next_day_is_available = true;
        // Tomorrow is shown if it has even one tip; otherwise today is shown. For example, with
        // two tips tomorrow and five today, only the two are listed.
        if (tomorrow_tips.size() == 0) {
            date = AppUtils.getTodayStringDateFormatCustom("dd-MM-yyyy", System.currentTimeMillis());
            next_day_is_available = false;
        } else date = tomorrow;

        ArrayList<Tip> custom_tips_list = new ArrayList<>();
        for (Tip tip : tips) {

            String entry_date = tip.time.split(" ")[0];

            if (entry_date.equalsIgnoreCase(date))
                custom_tips_list.add(tip);
        }

        custom_tips_list = sortGames(custom_tips_list);
        // The no-games panel shows the chosen date. initList still runs so the old rows are
        // replaced by an empty adapter.
        if (custom_tips_list.size() == 0) {
            showNoGames(date);
        } else hideNoGames();

        initList(custom_tips_list);

        return next_day_is_available;
    }

    /**
     * Same filtering as initInterfaceInitial but for the given date, with no choice between today
     * and tomorrow; used by the date picker.
     */
    private void initInterface(ArrayList<Tip> tips, String date) {
        ArrayList<Tip> custom_tips_list = new ArrayList<>();
        for (Tip tip : tips) {

            String entry_date = tip.time.split(" ")[0];

            if (entry_date.equalsIgnoreCase(date))
                custom_tips_list.add(tip);
        }

        custom_tips_list = sortGames(custom_tips_list);
        if (custom_tips_list.size() == 0) {
            showNoGames(date);
        } else hideNoGames();

        initList(custom_tips_list);
    }

    /**
     * Sorts the list in place and returns the same list. The second comparator orders by sport
     * code and, within a sport, by the time text, compared as text in any case. For example, tips
     * with sport 2, 1, 1 end with the two sport-1 tips first, in the order of their time text.
     */
    private ArrayList<Tip> sortGames(ArrayList<Tip> custom_tips_list) {
        Collections.sort(custom_tips_list, new Comparator<Tip>() {
            @Override
            public int compare(Tip lhs, Tip rhs) {
                return Integer.compare(lhs.sport, rhs.sport);
            }
        });

        Collections.sort(custom_tips_list, new Comparator<Tip>() {
            @Override
            public int compare(Tip lhs, Tip rhs) {

                if (lhs.sport == rhs.sport)
                    return lhs.time.compareToIgnoreCase(rhs.time);
                else
                    return Integer.compare(lhs.sport, rhs.sport);
            }
        });

        return custom_tips_list;
    }

    private void initCalendar(boolean next_day_is_available) {

        // The flag is captured once here, so the picker's last date is fixed when the screen is
        // set up.
        rootView.findViewById(R.id.calendar).setOnClickListener(view -> {
            showDatePicker(next_day_is_available);
        });
    }

    private void showDatePicker(boolean next_day_is_available) {

        // date is kept as dd-MM-yyyy
        String[] parts = date.split("-");

        // parts holds day, month and year in that order. DatePickerDialog counts months from 0, so
        // the month is passed as month - 1 and the picked month is read back as monthOfYear + 1.
        int year = Integer.parseInt(parts[2]);
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[0]);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view, year1, monthOfYear, dayOfMonth) -> {
            String date1 = AppUtils.formatDate(year1, monthOfYear + 1, dayOfMonth, "-");
            // Picking the date already shown does nothing.
            if (date.equalsIgnoreCase(date1))
                return;

            date = date1;

            initInterface(games, date1);

        }, year, month - 1, day);

        // The earliest date is ten days back: 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, which
        // still fits in an int. The latest is now plus 86,400,000 ms when tomorrow has tips, else
        // now, so only today and earlier can be picked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - (10 * 24 * 60 * 60 * 1000));
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + (next_day_is_available ? 1 : 0) * (24 * 3600 * 1000));

        datePickerDialog.show();
    }

    public void showNoGames(String date) {
        // The two views are looked up the first time and then reused; hideNoGames fills the same
        // parent field.
        if (parent_no_games == null)
            parent_no_games = rootView.findViewById(R.id.parent_no_games);

        if (date_no_games == null)
            date_no_games = rootView.findViewById(R.id.date_no_games);

        date_no_games.setText("" + date);
        parent_no_games.setVisibility(View.VISIBLE);


    }

    public void hideNoGames() {
        if (parent_no_games == null)
            parent_no_games = rootView.findViewById(R.id.parent_no_games);

        parent_no_games.setVisibility(View.GONE);
    }

}
