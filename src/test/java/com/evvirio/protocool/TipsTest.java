/*
 * Tests the tip screens opened from the main menu: bt2 opens tips by day in GamesFragment, bt3
 * opens the extra tip in GamesFragmentSimple, and bt4 opens the combo after a rewarded video. Days
 * are chosen relative to today: day() builds the date string and pickDate() drives the calendar's
 * DatePickerDialog, then waits for loading to end. Cells are checked by calling the list adapter's
 * getView directly. Each call with a null convertView builds a fresh cell, so a later call shows
 * the current state.
 */
package com.evvirio.protocool;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirio.protocool.ui.GamesFragment;
import com.evvirio.protocool.ui.GamesFragmentSimple;
import com.evvirio.protocool.ui.MainMenu;
import com.evvirio.protocool.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.protocool.util.helpers.AppUtils;
import com.evvirio.protocool.util.storage.Tip;
import com.evvirio.protocool.util.ui.ObsevableListView;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tip screens: tips by day, the extra tip, the combo behind its video, and their cells.
 */
public class TipsTest extends AppTest {

    /**
     * One day is 24 × 3600 × 1000 = 86,400,000 ms. The L suffix makes offset * DAY in day() a long
     * multiplication.
     */
    static final long DAY = 24 * 3600 * 1000L;

    /**
     * Adds whole days of milliseconds to the current time and formats the result as dd-MM-yyyy,
     * e.g. day(-1) gives yesterday's date string.
     */
    static String day(int offset) {
        return AppUtils.getTodayStringDateFormatCustom("dd-MM-yyyy", System.currentTimeMillis() + offset * DAY);
    }

    /**
     * Read from the current top screen on each call, so it reflects whatever list that screen now
     * shows.
     */
    ListAdapter listAdapter() {
        return ((ListView) top().getView().findViewById(R.id.list)).getAdapter();
    }

    /**
     * Collects each Tip's title in adapter order, so assertions on the list also check the order.
     */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < listAdapter().getCount(); i++)
            titles.add(((Tip) listAdapter().getItem(i)).title);
        return titles;
    }

    /**
     * Splits the dd-MM-yyyy string into day, month and year. updateDate takes the year, a
     * zero-based month and the day, hence the -1: for a March day, "03" becomes 2.
     */
    void pickDate(int offset) {
        click("calendar");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] d = day(offset).split("-");
        picker.updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        // Calling onClick with BUTTON_POSITIVE acts as the OK button and passes the set date to
        // the picker's listener. Settling then waits for the new day's tips.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    @Test
    public void tipsOfTheDayShowTomorrowSortedByDateAndPicker() {
        launchPastConsent();
        click("bt2");

        assertTrue(top() instanceof GamesFragment);
        // With no date picked, five tips come in this order. The combined-odd panel stays hidden
        // on plain tips.
        assertEquals(List.of("Rheinau - Ostfeld", "Saint-Aubin - Valmont", "Zawada - Krosno Wielkie", "J. Dvorak - T. Novy", "Team Nova - Redline"), titles());
        assertEquals(View.GONE, top().getView().findViewById(R.id.parent_comb_odd).getVisibility());

        // Yesterday has three tips, so the no-games panel is hidden.
        pickDate(-1);
        assertEquals(3, listAdapter().getCount());
        assertEquals(View.GONE, top().getView().findViewById(R.id.parent_no_games).getVisibility());

        // Five days back has no tips. The panel then shows and echoes the picked date in
        // dd-MM-yyyy.
        pickDate(-5);
        assertEquals(0, listAdapter().getCount());
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.parent_no_games).getVisibility());
        assertEquals(day(-5), text("date_no_games"));
    }

    @Test
    public void bannerSlidesAwayWhenScrollingDownAndBack() {
        launchPastConsent();
        click("bt2");
        GamesFragment games = (GamesFragment) top();
        ObsevableListView list = games.getView().findViewById(R.id.list);
        // A banner view has already been added to the container.
        assertTrue(((ViewGroup) games.getView().findViewById(R.id.cont_banner)).getChildCount() > 0);

        // Takes the listener that ObsevableListView.setListeners installed and calls onScroll
        // directly. Going from item 0 to item 2 means 2 > 0, which reports a scroll down and hides
        // the banner. Going back to item 1 means 1 < 2, which reports a scroll up and shows it
        // again. The first visible item differs in each step, so the child's top offset plays no
        // part.
        android.widget.AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 0, 2, 5);
        scroll.onScroll(list, 2, 2, 5);
        assertTrue(games.isHidden);
        scroll.onScroll(list, 1, 2, 5);
        assertTrue(!games.isHidden);
    }

    @Test
    public void removeAdsButtonOpensTheRemoveAdsOffer() {
        launchPastConsent();
        click("bt2");
        click("remove_ads");

        assertTrue(top() instanceof BuyOptionsFragment);
        // The remove-ads offer shows only buy_parent_1 and hides buy_parent_2.
        assertEquals(View.GONE, top().getView().findViewById(R.id.buy_parent_2).getVisibility());
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.buy_parent_1).getVisibility());
    }

    @Test
    public void extraTipShowsOneCellPerDayWithTheBannerBelow() {
        launchPastConsent();
        click("bt3");

        assertTrue(top() instanceof GamesFragmentSimple);
        ViewGroup content = top().getView().findViewById(R.id.parent_content);
        // The extra-tip screen shows one cell per day. Its teams text has one team per line.
        assertEquals(1, content.getChildCount());
        assertEquals("Vila Serra\nPorto Claro", ((TextView) content.findViewById(R.id.teams)).getText().toString());
        assertTrue(((ViewGroup) top().getView().findViewById(R.id.cont_banner)).getChildCount() > 0);

        // Picking today changes the cell, so the screen first opens on a day other than today.
        pickDate(0);
        assertEquals("IJsselburg\nDommelstad", ((TextView) content.findViewById(R.id.teams)).getText().toString());

        // Three days back has no extra tip: the cell is removed and the no-games panel shows.
        pickDate(-3);
        assertEquals(0, content.getChildCount());
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.parent_no_games).getVisibility());
    }

    @Test
    public void comboOpensAfterTheRewardedVideoWithTheCombinedOdd() {
        launchPastConsent();
        int shown = UnityAds.getAdsShown();
        click("bt4");

        // Opening the combo shows exactly one rewarded video before the list of three tips. The
        // combined-odd panel is shown only here.
        assertEquals(shown + 1, UnityAds.getAdsShown());
        assertTrue(top() instanceof GamesFragment);
        assertEquals(3, listAdapter().getCount());
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.parent_comb_odd).getVisibility());
        assertEquals("3.20", text("comb_odd"));
    }

    @Test
    public void comboStaysClosedWithoutAVideo() {
        launchPastConsent();
        // Set after launch; AppTest's setup makes a video available at the start of each test.
        // With none available, the app stays on the main menu and shows a toast.
        UnityAds.setAdAvailable(false);
        click("bt4");

        assertTrue(top() instanceof MainMenu);
        assertEquals("No video available right now. Please try again later.", toast());
    }

    @Test
    public void cellsShowResultsHiddenGamesAndPredictions() {
        launchPastConsent();
        click("bt2");
        pickDate(-1);
        ListView list = top().getView().findViewById(R.id.list);
        // Yesterday's tips by position: 0 won, 1 lost, 2 a push.
        View won = listAdapter().getView(0, null, list);
        View lost = listAdapter().getView(1, null, list);
        View push = listAdapter().getView(2, null, list);
        // Finished games show the result block and hide img_sofa. Only the push cell shows the
        // push label.
        assertEquals(View.VISIBLE, won.findViewById(R.id.parent_fin).getVisibility());
        assertEquals(View.GONE, won.findViewById(R.id.img_sofa).getVisibility());
        assertEquals(View.GONE, won.findViewById(R.id.txt_push).getVisibility());
        assertEquals(View.VISIBLE, lost.findViewById(R.id.parent_fin).getVisibility());
        // The win rate below is 1.06 / 1.80 = 0.5889, and the test expects 58%, so the fraction is
        // cut off rather than rounded to 59%.
        assertEquals(View.VISIBLE, push.findViewById(R.id.txt_push).getVisibility());
        // odd "Push 1.80": 1.06 / 1.80 = 58%
        assertEquals("58%", ((TextView) push.findViewById(R.id.win_rate)).getText().toString());
        // The scores are shown one per line.
        assertEquals("2\n1", ((TextView) won.findViewById(R.id.scores)).getText().toString());
        // the date header shows only where the day changes
        assertEquals(View.VISIBLE, won.findViewById(R.id.date_top).getVisibility());
        // Both cells fall on the same day, so only the first shows the date header.
        assertEquals(View.GONE, lost.findViewById(R.id.date_top).getVisibility());

        // The next day's games have no results yet. Position 0 shows the prediction layout.
        // Position 1 lies under the hidden-game layer, because this test never logs in.
        pickDate(1);
        View predictions = listAdapter().getView(0, null, list);
        View hidden = listAdapter().getView(1, null, list);
        assertEquals(View.GONE, predictions.findViewById(R.id.parent_fin).getVisibility());
        assertEquals(View.VISIBLE, predictions.findViewById(R.id.img_sofa).getVisibility());
        assertEquals(View.VISIBLE, predictions.findViewById(R.id.right_bottom_container_3).getVisibility());
        assertEquals(View.GONE, predictions.findViewById(R.id.right_bottom_container_4).getVisibility());
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.obf_layer).getVisibility());
        assertEquals("Create an account or login to view this game", ((TextView) hidden.findViewById(R.id.txt_obf)).getText().toString());
    }

    @Test
    public void rateOverlayInACellOpensTheStoreOnce() {
        launchPastConsent();
        click("bt2");
        ListView list = top().getView().findViewById(R.id.list);
        // In the default day's list, only position 2 carries the rate overlay.
        View rated = listAdapter().getView(2, null, list);
        View other = listAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, rated.findViewById(R.id.rate_layer).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.rate_layer).getVisibility());

        // Tapping the overlay starts an ACTION_VIEW intent and records the rating.
        rated.findViewById(R.id.rate_layer).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(AppUtils.getDidRate(activity));
        // A cell built after the rating has no overlay, so the overlay appears only while no
        // rating is recorded.
        assertEquals(View.GONE, listAdapter().getView(2, null, list).findViewById(R.id.rate_layer).getVisibility());
    }
}
