/*
 * Shows one tip for a chosen day as a single detailed card, with a banner area stretched to fill
 * the space under it. After the view is created, onActivityCreated filters the games list by the
 * date part of each tip's time: tomorrow if any tip falls on it, otherwise today. That choice sets
 * the shared date field and decides whether the calendar may reach tomorrow. Picking a day in the
 * date picker filters the same list again through initInterface. Each pass clears parent_content,
 * adds a card for the first matching tip only, shows or hides the no-games panel, and on the next
 * layout pass sizes the banner container from the card's estimated height.
 */
package com.evvirio.protocool.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvirio.protocool.R;
import com.evvirio.protocool.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.helpers.AppUtils;
import com.evvirio.protocool.util.helpers.smartbanners.SmartBannerView;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.GameCellObfuscatedClick;
import com.evvirio.protocool.util.storage.Prediction;
import com.evvirio.protocool.util.storage.Tip;
import com.evvirio.protocool.util.ui.base.BaseActivity;
import com.evvirio.protocool.util.ui.base.BaseFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GamesFragmentSimple extends BaseFragment
{
    /**
     * Tips to show, assigned from outside before onActivityCreated; a null list is replaced there
     * with an empty one, so filtering then shows the no-games panel.
     */
    public ArrayList<Tip> games;

    /**
     * Day currently shown, as "dd-MM-yyyy"; initInterfaceInitial sets it, each new pick replaces
     * it, and the date picker parses it to choose its starting day.
     */
    String date = null;

    View parent_blank;

    LinearLayout parent_content;

    /**
     * SmartBanners variables START
     */
    int padding_top = 0;

    /**
     * Key looked up in GlobalSingleton.smartBannersMap to pick the banner settings.
     */
    public int banner_id;

    SmartBannerView banner;

    /**
     * SmartBanners variables END
     */

    View parent_no_games;
    TextView date_no_games;

    public GamesFragmentSimple()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_games_simple, container, false);
        // The cached no-games views belong to the previous layout
        parent_no_games = null;
        date_no_games = null;
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (games == null)
            games = new ArrayList<Tip>();

        initBlank();

        // showGames sets date before the calendar click handler that reads it is installed.
        showGames();

        initRemoveAdsAction();
    }

    private void initRemoveAdsAction()
    {
        try
        {
            // Any failure here is swallowed, such as findViewById returning null for a layout
            // without a remove_ads view, and the screen then has no such action.
            rootView.findViewById(R.id.remove_ads).setOnClickListener(view -> addFragmentWithTag(new BuyOptionsFragment(true, false), "vip_buy_options", getBaseActivity()));
        } catch (Exception ex)
        {

        }
    }

    private void showGames()
    {
        // has_tomorrow is true only when at least one tip is dated tomorrow; it then lets the
        // picker's maximum reach tomorrow.
        boolean has_tomorrow = initInterfaceInitial(games);

        initCalendar(has_tomorrow);
    }

    private boolean initInterfaceInitial(ArrayList<Tip> _list)
    {

        // Tomorrow is taken as now plus 86,400,000 ms (24 h), formatted as dd-MM-yyyy to match the
        // date part of tip.time.
        date = AppUtils.getTodayStringDateFormatCustom("dd-MM-yyyy", System.currentTimeMillis() + 24 * 3600 * 1000);
        boolean has_tomorrow = true;

        ArrayList<Tip> list_tomorrow = new ArrayList<Tip>();

        for (Tip tip : _list)
        {

            // tip.time is split at spaces and the first part is compared with date ignoring case,
            // so each tip's time must start with a dd-MM-yyyy date and must not be null.
            if (tip.time.split(" ")[0].equalsIgnoreCase(date))
            {
                list_tomorrow.add(tip);
            }
        }

        // With no tip for tomorrow the fragment falls back to today, and the picker is capped at
        // today.
        if (list_tomorrow.size() == 0)
        {
            has_tomorrow = false;
            date = AppUtils.getTodayStringDateFormatCustom("dd-MM-yyyy", System.currentTimeMillis());
        }

        // Second pass over the full list with the final date; when tomorrow had tips, this builds
        // the same list as the first pass.
        ArrayList<Tip> list = new ArrayList<Tip>();

        for (Tip tip : _list)
        {

            if (tip.time.split(" ")[0].equalsIgnoreCase(date))
            {
                list.add(tip);
            }
        }

        if (list.size() == 0)
        {
            showNoGames(date);
        } else
        {
            hideNoGames();
        }

        initContent(list);

        return has_tomorrow;
    }

    /**
     * Same filter-and-show steps as initInterfaceInitial for a day already chosen, with no
     * tomorrow fallback and no write to the date field; the caller sets date first.
     */
    private void initInterface(ArrayList<Tip> _list, String _date)
    {
        ArrayList<Tip> list = new ArrayList<Tip>();

        for (Tip tip : _list)
        {

            if (tip.time.split(" ")[0].equalsIgnoreCase(_date))
            {
                list.add(tip);
            }
        }

        if (list.size() == 0)
        {
            showNoGames(_date);
        } else
        {
            hideNoGames();
        }

        initContent(list);
    }

    private void initCalendar(boolean enabled)
    {
        // enabled is captured once here, so every later opening of the picker keeps the tomorrow
        // limit computed at startup.
        rootView.findViewById(R.id.calendar).setOnClickListener(v -> showDatePicker(enabled));
    }

    private void showDatePicker(boolean enabled)
    {

        // date is dd-MM-yyyy, so the parts are day, month and year in that order; a date in any
        // other shape throws when parsed.
        String[] parts = date.split("-");

        int _year = Integer.parseInt(parts[2]);
        int _month = Integer.parseInt(parts[1]);
        int _day = Integer.parseInt(parts[0]);

        // The picker counts months from 0 to 11, hence _month - 1 below and monthOfYear + 1 in the
        // callback: a stored month of 3 opens on index 2 and comes back as 3.
        DatePickerDialog dpd = new DatePickerDialog(getActivity(),

                (view, year, monthOfYear, dayOfMonth) -> {

                    String _date = AppUtils.formatDate(year, monthOfYear + 1, dayOfMonth, "-");

                    // Picking the day already shown returns early, so the list is not rebuilt.
                    if (date.equalsIgnoreCase(_date))
                    {
                        return;
                    }

                    date = _date;

                    initInterface(games, _date);

                }, _year, _month - 1, _day);

        // The earliest day that can be picked is ten days back (864,000,000 ms); the latest is now
        // plus one day when enabled, otherwise now.
        dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 10 * 24 * 3600 * 1000);
        dpd.getDatePicker().setMaxDate(System.currentTimeMillis() + (enabled ? 1 : 0) * 24 * 3600 * 1000);
        dpd.show();
    }


    public void showNoGames(String date_no_games_date)
    {

        // The views are looked up on first use and cached; onCreateView clears the cache so a new
        // layout gets fresh lookups.
        if (parent_no_games == null)
            parent_no_games = rootView.findViewById(R.id.parent_no_games);

        if (date_no_games == null)
        {
            date_no_games = rootView.findViewById(R.id.date_no_games);
        }

        date_no_games.setText("" + date_no_games_date);

        parent_no_games.setVisibility(View.VISIBLE);
    }

    public void hideNoGames()
    {
        if (parent_no_games == null)
            parent_no_games = rootView.findViewById(R.id.parent_no_games);

        parent_no_games.setVisibility(View.GONE);

    }

    private void initContent(ArrayList<Tip> _list)
    {
        // A null list is treated as empty: the content is cleared and nothing is added.
        if (_list == null)
            _list = new ArrayList<Tip>();

        ArrayList<Tip> list = _list;

        parent_content = rootView.findViewById(R.id.parent_content);

        // Clearing first leaves exactly one card after each pass instead of piling cards up.
        parent_content.removeAllViews();

        if (list.size() == 0)
            return;

        // Only the first matching tip is shown, even when the day has several.
        final Tip item = list.get(0);
        View cell = get_content(item);
        parent_content.addView(cell);

        final ScrollView scroll = rootView.findViewById(R.id.list);


        ViewTreeObserver observer = scroll.getViewTreeObserver();
        // The scroll view's height is known only after layout, so sizing waits for the next global
        // layout pass.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself first, so it runs once per initContent call; APIs
                // below Jelly Bean only have the older removal method.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else
                {
                    scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                int h = scroll.getMeasuredHeight();

                // Card height is estimated in dp from the prediction count, not measured.
                int used = getCellSizeDp(item);

                RelativeLayout parent = rootView.findViewById(R.id.cont_parent_banner);
                RelativeLayout banner_cont = rootView.findViewById(R.id.cont_banner);
                // The banner is built into cont_banner on this layout pass, using the settings
                // stored for banner_id.
                banner = SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(banner_id), banner_cont);


                int banner_height_PX = AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, getBaseActivity());
                int used_PX = (int) AppUtils.convertDpToPixel(used, getBaseActivity());

                // Stretch the banner area to fill the space left below the cell
                if (banner_height_PX + used_PX < h)
                {

                    // Example: h = 1600 px; a 415 dp card at density 2 is 830 px; a 300 px banner
                    // makes 1130 < 1600, so cont_parent_banner becomes 1600 - 830 = 770 px tall.
                    // Otherwise its height is left as it is. The cast needs the parent to sit in a
                    // LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
                    params.height = h - used_PX;

                    parent.setLayoutParams(params);
                }

            }
        });
    }

    /**
     * Estimates card height in dp as 250 for the base card plus 55 per prediction, so three
     * predictions give 250 + 165 = 415. A null predictions array is replaced on the tip itself
     * with an empty one.
     */
    private int getCellSizeDp(Tip tip)
    {
        if (tip.predictions == null)
            tip.predictions = new Prediction[]{};

        return 250 + 55 * tip.predictions.length;
    }

    /**
     * Inflates a new cell_game_extra view for one tip and fills its text, icons, overlays and
     * prediction rows; it may write back to the tip's percent, win and predictions.
     */
    private View get_content(Tip tip)
    {

        final View cell = View.inflate(getContext(), R.layout.cell_game_extra, null);

        TextView date = cell.findViewById(R.id.date);
        TextView country = cell.findViewById(R.id.country);
        TextView teams = cell.findViewById(R.id.teams);
        TextView scores = cell.findViewById(R.id.scores);
        TextView prediction = cell.findViewById(R.id.prediction);
        TextView odd = cell.findViewById(R.id.odd);
        TextView win_rate = cell.findViewById(R.id.win_rate);

        ImageView img_sofa = cell.findViewById(R.id.img_sofa);
        ImageView img_won = cell.findViewById(R.id.img_won);
        ImageView img_sport = cell.findViewById(R.id.sport);
        TextView date_top = cell.findViewById(R.id.date_top);

        final View obf_layer = cell.findViewById(R.id.obf_layer);
        final TextView obf_text = cell.findViewById(R.id.txt_obf);

        final TextView txt_fin = cell.findViewById(R.id.txt_finished);
        final TextView txt_push = cell.findViewById(R.id.txt_push);

        View parent_fin = cell.findViewById(R.id.parent_fin);

        img_sport.setImageResource(get_image_res_id_by_sport(tip.sport));

        final View rate_layer = cell.findViewById(R.id.rate_layer);

        // Tapping the rate layer opens the rating flow and hides the layer 5000 ms later on the
        // main looper; the close button hides it at once.
        rate_layer.setOnClickListener(v -> {
            AppUtils.rateUs(getContext());
            new Handler().postDelayed(() -> rate_layer.setVisibility(View.GONE), 5000);
        });

        cell.findViewById(R.id.close_rate).setOnClickListener(v -> rate_layer.setVisibility(View.GONE));

        // The layer stays hidden once the user has rated, or when GlobalSingleton turns the
        // feature off.
        if (AppUtils.getDidRate(getContext()) || !GlobalSingleton.rateCoveringGamesEnabled())
        {
            rate_layer.setVisibility(View.GONE);
        } else
        {

            rate_layer.setVisibility(View.VISIBLE);
        }


        // A token in the app's private preferences marks a signed-in user; here it only changes
        // the message on the locked overlay.
        String user_token = GlobalSingleton.getInstance().getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getString("token", null);

        if (tip.obfuscated)
        {
            obf_layer.setVisibility(View.VISIBLE);
            if (user_token == null)
                obf_text.setText("Create an account or login to view this game");
            else
                obf_text.setText("Buy a subscription to view this game");
        } else
        {
            obf_layer.setVisibility(View.GONE);
        }

        // The click listener is set even when the layer is hidden; a tap posts an event on the
        // default EventBus for subscribers to handle.
        obf_layer.setOnClickListener(view -> EventBus.getDefault().post(new GameCellObfuscatedClick()));

        // The result code is read before the push override below, so parsing uses the value the
        // tip arrived with.
        String _win = tip.win;

        date_top.setVisibility(View.VISIBLE);
        // tip.time must contain a space; the part after it, the time of day, goes into the date
        // view.
        date.setText(tip.time.split(" ")[1]);
        date_top.setText(tip.formattedTime);
        // The ":" in the league and the " - " in the title become line breaks, so each part gets
        // its own line.
        country.setText(tip.league.replace(":", "\n"));
        teams.setText(tip.title.replace(" - ", "\n"));
        scores.setText(tip.getScoreUpper() + "\n" + tip.getScoreLower());
        prediction.setText(tip.prediction);
        odd.setText(tip.odd);
        // When no percent is stored, it is derived as 1.06 / odd, capped at 99: an odd of 1.50
        // gives 0.7067, then 70.67, so 70%; an odd of 1.02 gives 103.9, capped to 99. "push" or
        // "Push" is stripped from the odd before parsing. The result is written back to
        // tip.percent, so a later cell for the same tip skips this step.
        if (tip.percent == 0 && tip.odd.length() > 0)
        {
            float odd_f = 1.06f / ((tip.odd.toLowerCase().contains("push")) ? Float.parseFloat(tip.odd.replaceAll("push", "").replaceAll("Push", "").trim()) : Float.parseFloat(tip.odd));
            float odd_percent_f = odd_f * 100;
            tip.percent = Math.min((int) odd_percent_f, 99);
        }
        win_rate.setText("" + tip.percent + "%");


        // An odd containing "push" marks the tip with result code 2.
        if (tip.odd.toLowerCase().contains("push"))
        {
            tip.win = "2";
        }

        int win = -1;

        // A null or non-numeric value falls to -1, which is treated as not finished.
        try
        {
            win = Integer.parseInt(_win);
        } catch (Exception ex)
        {
            win = -1;
        }

        // Codes 1, 0 and 2 pick the won, lost and push icons; any other number still shows the
        // finished panel, with the icon left as inflated.
        if (win != -1)
        {
            parent_fin.setVisibility(View.VISIBLE);
            if (win == 1)
            {
                img_won.setImageResource(R.drawable.w_won);
                txt_push.setVisibility(View.GONE);
            } else if (win == 0)
            {
                img_won.setImageResource(R.drawable.w_lost);
                txt_push.setVisibility(View.GONE);
            } else if (win == 2)
            {
                img_won.setImageResource(R.drawable.w_push);
                txt_push.setVisibility(View.VISIBLE);
            }
            img_sofa.setVisibility(View.GONE);
            txt_fin.setVisibility(View.VISIBLE);
        } else
        {
            // Not finished: clear the icon, show img_sofa, and keep txt_fin's space in the layout
            // by making it INVISIBLE.
            parent_fin.setVisibility(View.GONE);
            img_won.setImageBitmap(null);
            img_sofa.setVisibility(View.VISIBLE);
            txt_fin.setVisibility(View.INVISIBLE);
            txt_push.setVisibility(View.GONE);
        }

        img_sofa.setOnClickListener(v -> {

            AppUtils.livescoreAction((BaseActivity) getContext());
        });

        fillMultiplePredictions(cell, tip);

        return cell;
    }

    /**
     * For n predictions it shows the first n of four fixed rows and fills row i from predictions[i
     * - 1], passing each c value to formatOdd and getWinRateForOdd. All rows start hidden; with
     * zero predictions or more than four, none is shown, since the switch has no default.
     */
    private void fillMultiplePredictions(View cell, Tip item)
    {
        final View bot_cont_1 = cell.findViewById(R.id.right_bottom_container_1);
        final View bot_cont_2 = cell.findViewById(R.id.right_bottom_container_2);
        final View bot_cont_3 = cell.findViewById(R.id.right_bottom_container_3);
        final View bot_cont_4 = cell.findViewById(R.id.right_bottom_container_4);

        if (item.predictions == null)
        {
            item.predictions = new Prediction[]{};
        }

        bot_cont_1.setVisibility(View.GONE);
        bot_cont_2.setVisibility(View.GONE);
        bot_cont_3.setVisibility(View.GONE);
        bot_cont_4.setVisibility(View.GONE);

        // Each case fills rows from the highest index down; the order does not change the result.
        switch (item.predictions.length)
        {
            case 0:

                break;
            case 1:
                bot_cont_1.setVisibility(View.VISIBLE);
                Prediction pred = item.predictions[0];
                TextView odd_1 = cell.findViewById(R.id.odd_1);
                TextView prediction_1 = cell.findViewById(R.id.prediction_1);
                TextView win_rate_1 = cell.findViewById(R.id.win_rate_1);

                odd_1.setText(AppUtils.formatOdd(pred.c));
                prediction_1.setText(pred.p);
                win_rate_1.setText(AppUtils.getWinRateForOdd(pred.c));

                break;
            case 2:
                bot_cont_2.setVisibility(View.VISIBLE);
                pred = item.predictions[1];
                TextView odd_2 = cell.findViewById(R.id.odd_2);
                TextView prediction_2 = cell.findViewById(R.id.prediction_2);
                TextView win_rate_2 = cell.findViewById(R.id.win_rate_2);

                odd_2.setText(AppUtils.formatOdd(pred.c));
                prediction_2.setText(pred.p);
                win_rate_2.setText(AppUtils.getWinRateForOdd(pred.c));

                bot_cont_1.setVisibility(View.VISIBLE);
                pred = item.predictions[0];
                TextView odd_1_ = cell.findViewById(R.id.odd_1);
                TextView prediction_1_ = cell.findViewById(R.id.prediction_1);
                TextView win_rate_1_ = cell.findViewById(R.id.win_rate_1);

                odd_1_.setText(AppUtils.formatOdd(pred.c));
                prediction_1_.setText(pred.p);
                win_rate_1_.setText(AppUtils.getWinRateForOdd(pred.c));

                break;
            case 3:
                bot_cont_3.setVisibility(View.VISIBLE);
                pred = item.predictions[2];
                TextView odd_3 = cell.findViewById(R.id.odd_3);
                TextView prediction_3 = cell.findViewById(R.id.prediction_3);
                TextView win_rate_3 = cell.findViewById(R.id.win_rate_3);

                odd_3.setText(AppUtils.formatOdd(pred.c));
                prediction_3.setText(pred.p);
                win_rate_3.setText(AppUtils.getWinRateForOdd(pred.c));

                bot_cont_2.setVisibility(View.VISIBLE);
                pred = item.predictions[1];
                TextView odd_2_ = cell.findViewById(R.id.odd_2);
                TextView prediction_2_ = cell.findViewById(R.id.prediction_2);
                TextView win_rate_2_ = cell.findViewById(R.id.win_rate_2);

                odd_2_.setText(AppUtils.formatOdd(pred.c));
                prediction_2_.setText(pred.p);
                win_rate_2_.setText(AppUtils.getWinRateForOdd(pred.c));

                bot_cont_1.setVisibility(View.VISIBLE);
                pred = item.predictions[0];
                TextView odd_1__ = cell.findViewById(R.id.odd_1);
                TextView prediction_1__ = cell.findViewById(R.id.prediction_1);
                TextView win_rate_1__ = cell.findViewById(R.id.win_rate_1);

                odd_1__.setText(AppUtils.formatOdd(pred.c));
                prediction_1__.setText(pred.p);
                win_rate_1__.setText(AppUtils.getWinRateForOdd(pred.c));

                break;
            case 4:
                bot_cont_4.setVisibility(View.VISIBLE);
                pred = item.predictions[3];
                TextView odd_4 = cell.findViewById(R.id.odd_4);
                TextView prediction_4 = cell.findViewById(R.id.prediction_4);
                TextView win_rate_4 = cell.findViewById(R.id.win_rate_4);

                odd_4.setText(AppUtils.formatOdd(pred.c));
                prediction_4.setText(pred.p);
                win_rate_4.setText(AppUtils.getWinRateForOdd(pred.c));

                bot_cont_3.setVisibility(View.VISIBLE);
                pred = item.predictions[2];
                TextView odd_3_ = cell.findViewById(R.id.odd_3);
                TextView prediction_3_ = cell.findViewById(R.id.prediction_3);
                TextView win_rate_3_ = cell.findViewById(R.id.win_rate_3);

                odd_3_.setText(AppUtils.formatOdd(pred.c));
                prediction_3_.setText(pred.p);
                win_rate_3_.setText(AppUtils.getWinRateForOdd(pred.c));

                bot_cont_2.setVisibility(View.VISIBLE);
                pred = item.predictions[1];
                TextView odd_2__ = cell.findViewById(R.id.odd_2);
                TextView prediction_2__ = cell.findViewById(R.id.prediction_2);
                TextView win_rate_2__ = cell.findViewById(R.id.win_rate_2);

                odd_2__.setText(AppUtils.formatOdd(pred.c));
                prediction_2__.setText(pred.p);
                win_rate_2__.setText(AppUtils.getWinRateForOdd(pred.c));

                bot_cont_1.setVisibility(View.VISIBLE);
                pred = item.predictions[0];
                TextView odd_1___ = cell.findViewById(R.id.odd_1);
                TextView prediction_1___ = cell.findViewById(R.id.prediction_1);
                TextView win_rate_1___ = cell.findViewById(R.id.win_rate_1);

                odd_1___.setText(AppUtils.formatOdd(pred.c));
                prediction_1___.setText(pred.p);
                win_rate_1___.setText(AppUtils.getWinRateForOdd(pred.c));

                break;

        }
    }

    private void setHeightPXForLayer(RelativeLayout parent, int PX_value)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        params.height = PX_value;
        parent.setLayoutParams(params);
    }

    private void initBlank()
    {
        parent_blank = rootView.findViewById(R.id.parent_blank);
        parent_blank.setVisibility(View.GONE);
    }

    private void initBanners()
    {
        RelativeLayout banner_cont = rootView.findViewById(R.id.cont_banner);
        if (GlobalSingleton.smartBannersMap == null)
            return;
        banner = SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(banner_id), banner_cont);
        padding_top = AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, getBaseActivity());
    }

    private void showBlank()
    {
        parent_blank.setVisibility(View.VISIBLE);
    }

    private void hideBlank()
    {
        parent_blank.setVisibility(View.GONE);
    }

    /**
     * Maps a Tip sport constant to its icon; any value not listed gets the w_s_all_2 drawable.
     */
    private int get_image_res_id_by_sport(int sport)
    {
        switch (sport)
        {
            case Tip.TYPE_FOOTBALL:
                return R.drawable.w_s_soccer;
            case Tip.TYPE_TENNIS:
                return R.drawable.w_s_tennis;
            case Tip.TYPE_BASKET:
                return R.drawable.w_s_basketball;
            case Tip.TYPE_HOCKEY:
                return R.drawable.w_s_hockey;
            case Tip.TYPE_HANDBALL:
                return R.drawable.w_s_handball;
            case Tip.TYPE_VOLLEY:
                return R.drawable.w_s_volley;
            case Tip.TYPE_BASEBALL:
                return R.drawable.w_s_baseball;
            case Tip.TYPE_SNOOKER:
                return R.drawable.w_s_snooker;
            default:
                return R.drawable.w_s_all_2;
        }
    }
}
