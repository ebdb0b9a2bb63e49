/*
 * Calls parsing, formatting and rule helpers directly rather than through screens: Tip score
 * splitting and JSON parsing, AppUtils odds, win rates, dates, sorting and first-day validation,
 * RemoteTransaction expiry, ads settings in GlobalSingleton, smart banner choice and sizing, and
 * ObsevableListView scroll direction. Most tests build plain objects with the tip and item
 * helpers; the ones that need an activity or resources launch past consent first. AppTest's setup
 * resets only some GlobalSingleton statics, so a test that changes another one sets it back
 * itself.
 */
package com.evvirio.protocool;

import android.content.Context;
import android.widget.RelativeLayout;

import com.evvirio.protocool.util.backup.RemoteTransaction;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;
import com.evvirio.protocool.util.helpers.AppUtils;
import com.evvirio.protocool.util.helpers.smartbanners.SmartBannerView;
import com.evvirio.protocool.util.helpers.smartbanners.storage.SmartBannerData;
import com.evvirio.protocool.util.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.Tip;
import com.evvirio.protocool.util.ui.ObsevableListView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens rest on: tips, odds, dates, subscriptions, ads settings and banners.
 */
public class RulesTest extends AppTest {

    /**
     * Sets time, sport, win and a fixed league, then runs fillData on them before the Tip reaches
     * the AppUtils helpers.
     */
    static Tip tip(String time, int sport, String win) {
        Tip tip = new Tip();
        tip.time = time;
        tip.sport = sport;
        tip.win = win;
        tip.league = "Football: England";
        tip.fillData();
        return tip;
    }

    @Test
    public void scoresSplitIntoUpperAndLower() {
        // A dash splits the score into upper and lower parts, and a bracketed second score keeps
        // its own part after two spaces: "2-1 (1-0)" gives "2  (1)" and "1  (0)". A score without
        // a dash, or null, gives "?".
        Tip tip = new Tip();
        tip.score = "2-1";
        assertEquals("2", tip.getScoreUpper());
        assertEquals("1", tip.getScoreLower());
        tip.score = "2-1 (1-0)";
        assertEquals("2  (1)", tip.getScoreUpper());
        assertEquals("1  (0)", tip.getScoreLower());
        tip.score = "?";
        assertEquals("?", tip.getScoreLower());
        tip.score = "3";
        assertEquals("?", tip.getScoreLower());
        tip.score = null;
        assertEquals("?", tip.getScoreUpper());
    }

    @Test
    public void tipsParseAndStopAtABadEntry() throws Exception {
        // The second entry has only title and time. Parsing stops there, so the third entry is not
        // returned even though it follows.
        JSONArray js = new JSONArray("[{\"title\":\"A - B\",\"time\":\"05-03-2024 18:30\",\"league\":\"Basketball - NBA\",\"odd\":\"1.30\",\"star\":\"1\"},"
                + "{\"title\":\"C - D\",\"time\":\"05-03-2024 19:00\"},"
                + "{\"title\":\"E - F\",\"time\":\"05-03-2024 20:00\",\"league\":\"Tennis\"}]");
        ArrayList<Tip> tips = AppUtils.getMatchesFromJSONArray(js);

        assertEquals(1, tips.size());
        Tip tip = tips.get(0);
        // rate is "0" when the entry has none.
        assertEquals("0", tip.rate);
        // "Basketball - NBA" sets the basketball type and keeps the part after " - " as newLeague.
        assertEquals(Tip.TYPE_BASKET, tip.sportType);
        assertEquals("NBA", tip.newLeague);
        // odd below 1.35 gives trust 4, over the server's star
        assertEquals(4, tip.trust);
        assertEquals("4", tip.star);
        assertTrue(tip.timestamp > 0);
        // formattedTime uses dots, day and month first, e.g. "05.03.2024" for the input date.
        assertTrue(tip.formattedTime.matches("\\d\\d\\.\\d\\d\\.2024"));
        // A null array gives null, not an empty list.
        assertNull(AppUtils.getMatchesFromJSONArray(null));
    }

    @Test
    public void oddsWinRatesAndDatesFormat() {
        // formatOdd rounds to two decimals (1.855 to 1.86) and returns non-numbers such as "Push"
        // unchanged.
        assertEquals("1.00", AppUtils.formatOdd("1"));
        assertEquals("1.86", AppUtils.formatOdd("1.855"));
        assertEquals("Push", AppUtils.formatOdd("Push"));
        // Odds map to win-rate strings: 1.50 gives 70% and 1.02 gives 99%. A non-number gives an
        // empty string.
        assertEquals("70%", AppUtils.getWinRateForOdd("1.50"));
        assertEquals("99%", AppUtils.getWinRateForOdd("1.02"));
        assertEquals("", AppUtils.getWinRateForOdd("x"));
        // Day comes first and the month is not zero-based: (2024, 3, 7) gives "07-03-2024".
        assertEquals("07-03-2024", AppUtils.formatDate(2024, 3, 7, "-"));
        // True only when the first dd.MM.yyyy date is strictly later. Equal dates or an empty
        // second date give false.
        assertTrue(AppUtils.datesCompare("08.03.2024", "07.03.2024"));
        assertFalse(AppUtils.datesCompare("07.03.2024", "07.03.2024"));
        assertFalse(AppUtils.datesCompare("07.03.2024", ""));
    }

    @Test
    public void firstDayIsValidatedOnlyWhenAllItsTipsHaveResults() {
        // An empty list is never validated. In the second list both 05-03 tips have a win value
        // ("1" and "2"), so the day passes even though the 06-03 tip has none. In the third, one
        // null on 05-03 fails it, while "0" still counts as a result.
        assertFalse(AppUtils.isFirstDayValidated(new ArrayList<>()));
        assertTrue(AppUtils.isFirstDayValidated(new ArrayList<>(Arrays.asList(
                tip("05-03-2024 12:00", 1, "1"), tip("05-03-2024 15:00", 1, "2"), tip("06-03-2024 15:00", 1, null)))));
        assertFalse(AppUtils.isFirstDayValidated(new ArrayList<>(Arrays.asList(
                tip("05-03-2024 12:00", 1, "0"), tip("05-03-2024 15:00", 1, null)))));
    }

    @Test
    public void tipsSortBySportThenStartTime() {
        // Sport 1 comes before sport 2, and within sport 1 tips are ordered by start time, so the
        // 08:00 sport-2 tip is last despite being earliest.
        Tip late = tip("05-03-2024 20:00", 1, null);
        Tip early = tip("05-03-2024 09:00", 1, null);
        Tip tennis = tip("05-03-2024 08:00", 2, null);
        List<Tip> sorted = AppUtils.sortbySports_StartHour(new ArrayList<>(Arrays.asList(tennis, late, early)));
        assertEquals(Arrays.asList(early, late, tennis), sorted);
    }

    @Test
    public void transactionsAreValidUntilTheirEnd() {
        // isValid compares time_end, in "yyyy-MM-dd HH:mm:ss", with the current time. A far-future
        // end is valid and a past one is not; an unparsable or null end gives false without
        // throwing.
        RemoteTransaction t = new RemoteTransaction();
        t.time_end = "2999-01-01 00:00:00";
        assertTrue(t.isValid());
        t.time_end = "2000-01-01 00:00:00";
        assertFalse(t.isValid());
        t.time_end = "soon";
        assertFalse(t.isValid());
        t.time_end = null;
        assertFalse(t.isValid());
        // With nothing saved, the stored transactions read back as an empty array, not null.
        assertEquals(0, SharedPrefsHandler.getReadableTransactions(app()).length);
    }

    @Test
    public void removeAdsFollowsTheValidTransactionsOfProduct50() {
        launchPastConsent();
        // Only product 50 counts: an unexpired 51 together with an expired 50 leaves banners
        // enabled. refreshAdsStatus must run after each save for the flag to change.
        SharedPrefsHandler.saveUserTransactions(activity, "[{\"productid\":51,\"time_end\":\"2999-01-01 00:00:00\"},{\"productid\":50,\"time_end\":\"2000-01-01 00:00:00\"}]");
        GlobalSingleton.refreshAdsStatus();
        assertFalse(GlobalSingleton.banner_ads_disabled);
        SharedPrefsHandler.saveUserTransactions(activity, "[{\"productid\":50,\"time_end\":\"2999-01-01 00:00:00\"}]");
        GlobalSingleton.refreshAdsStatus();
        assertTrue(GlobalSingleton.banner_ads_disabled);
    }

    @Test
    public void adsSettingsKeepOnlyKnownValues() throws Exception {
        Context context = app();
        // ADMOB is kept as saved, but saving APPLOVIN reads back as UNITY.
        GlobalSingleton.saveNewAdsProvider(context, GlobalSingleton.PROVIDER_ADMOB);
        assertEquals(GlobalSingleton.PROVIDER_ADMOB, GlobalSingleton.getCurrentAdsProvider(context));
        GlobalSingleton.saveNewAdsProvider(context, GlobalSingleton.PROVIDER_APPLOVIN);
        assertEquals(GlobalSingleton.PROVIDER_UNITY, GlobalSingleton.getCurrentAdsProvider(context));

        // A rate_3 value of "yes" does not turn rate covering games on.
        GlobalSingleton.setRateCoveringGames(new org.json.JSONObject("{\"rate_3\":\"yes\"}"));
        assertFalse(GlobalSingleton.rateCoveringGamesEnabled());

        GlobalSingleton.getInstance().video_ads_delta_hour = "00:01";
        // Both flags drop to 0, while video_ads_delta_hour stays as set because the JSON has no
        // such key.
        AppUtils.saveSettings(new org.json.JSONObject("{\"video_ads_enabled\":0,\"huawei_ads_enabled\":0}"));
        assertEquals(0, GlobalSingleton.getInstance().video_ads_enabled);
        assertEquals(0, GlobalSingleton.huawei_ads_enabled);
        assertEquals("00:01", GlobalSingleton.getInstance().video_ads_delta_hour);
        // Sets the flags back to 1, since the statics hold them across tests and resetApp does not
        // clear them.
        AppUtils.saveSettings(new org.json.JSONObject("{\"video_ads_enabled\":1,\"huawei_ads_enabled\":1}"));
    }

    /**
     * A text item with ratio 4, so its banner height is screen width divided by 4.
     */
    static SmartBannerItemSettings item(String content, int percent) {
        SmartBannerItemSettings item = new SmartBannerItemSettings();
        item.type = "text";
        item.content = content;
        item.percent = percent;
        item.ratio = 4;
        return item;
    }

    @Test
    public void bannersPickByWeightAndSizeByRatioAndMargins() {
        launchPastConsent();
        RelativeLayout holder = new RelativeLayout(activity);
        SmartBannerData data = new SmartBannerData();
        data.margin_top = 10;
        data.margin_bottom = 5;
        data.content = Arrays.asList(item("never", 0), item("always", 100));

        SmartBannerView banner = SmartBannerView.buildBannerWithSettings(activity, data, holder);
        assertEquals("always", ((android.widget.TextView) holder.getChildAt(0)).getText().toString());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(width / 4, banner.heightPx);
        assertEquals(width / 4 + (int) (15 * density), AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, activity));

        GlobalSingleton.banner_ads_disabled = true;
        holder.removeAllViews();
        banner = SmartBannerView.buildBannerWithSettings(activity, data, holder);
        assertEquals(0, holder.getChildCount());
        assertEquals(0, AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(banner, activity));
        assertEquals(0, AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(
                SmartBannerView.buildBannerWithSettings(activity, null, holder), activity));
    }

    @Test
    public void listScrollDirectionStartsAfreshAfterReset() {
        launchPastConsent();
        ObsevableListView list = new ObsevableListView(activity, null);
        List<String> seen = new ArrayList<>();
        list.setListeners(new ObsevableListView.OnScrollStateChanged() {
            @Override
            public void onScrolledUp() {
                seen.add("up");
            }

            @Override
            public void onScrolledDown() {
                seen.add("down");
            }
        });
        // setListeners installs the list's own scroll listener, which is read back from the
        // Robolectric shadow and called with (first visible, visible count, total).
        android.widget.AbsListView.OnScrollListener scroll = org.robolectric.Shadows.shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 3, 2, 10);
        scroll.onScroll(list, 2, 2, 10);
        list.resetCountObservableFix();
        scroll.onScroll(list, 0, 2, 10);
        assertEquals(Arrays.asList("down", "up"), seen);
    }
}
