/*
 * buildBannerWithSettings always returns a banner. When data or content is missing, or banner ads
 * are disabled, the banner keeps a detached empty View, a null item and height 0, so callers can
 * read getView and heightPx without checks. Otherwise it picks one item by weight, builds a
 * WebView or TextView for it, sizes it from the screen width minus the side margins and the item's
 * ratio, adds it to holder, and opens the item's action on click.
 * AppUtils.calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP reads item, heightPx and data
 * to pad lists below it.
 */
package com.evvirio.protocool.util.helpers.smartbanners;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvirio.protocool.util.helpers.AppUtils;
import com.evvirio.protocool.util.helpers.smartbanners.storage.SmartBannerData;
import com.evvirio.protocool.util.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.ui.base.BaseActivity;

import java.util.Random;

/**
 * An in-house banner: one content item of the banner's settings, picked by its percent weight and
 * sized by its ratio (width / height) within the dp margins.
 */
public class SmartBannerView {

    /**
     * Kept even for an empty banner, so it may be null.
     */
    public SmartBannerData data;
    /**
     * Null for an empty banner: no settings, no content, or Remove Ads active.
     */
    public SmartBannerItemSettings item;
    /**
     * Height of the content in px, without the margins.
     */
    public int heightPx = 0;
    /**
     * A plain empty View until content is built; in the empty case it is never added to holder.
     */
    private View view;

    public View getView() {
        return view;
    }

    public static SmartBannerView buildBannerWithSettings(BaseActivity activity, SmartBannerData data, RelativeLayout holder) {
        SmartBannerView banner = new SmartBannerView();
        banner.data = data;
        banner.view = new View(activity);
        // Must run before pickByPercent, which reads the first content item.
        if (data == null || data.content == null || data.content.isEmpty() || GlobalSingleton.banner_ads_disabled)
            return banner;

        banner.item = pickByPercent(data);
        banner.view = contentView(activity, banner.item);

        // Example: 1080 px screen width with 16 + 16 dp side margins at density 3.0 gives 1080 −
        // 96 = 984 px.
        int widthPx = activity.getResources().getDisplayMetrics().widthPixels
                - (int) AppUtils.convertDpToPixel(data.margin_left + data.margin_right, activity);
        // With ratio 2.0 this is 984 / 2 = 492 px; a ratio of 0 or less uses WRAP_CONTENT instead.
        banner.heightPx = banner.item.ratio > 0 ? (int) (widthPx / banner.item.ratio) : ViewGroup.LayoutParams.WRAP_CONTENT;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, banner.heightPx);
        // Each margin is converted and truncated on its own, so their total can differ by a pixel
        // from the combined value used for widthPx.
        params.setMargins((int) AppUtils.convertDpToPixel(data.margin_left, activity),
                (int) AppUtils.convertDpToPixel(data.margin_top, activity),
                (int) AppUtils.convertDpToPixel(data.margin_right, activity),
                (int) AppUtils.convertDpToPixel(data.margin_bottom, activity));
        holder.addView(banner.view, params);

        final String action = banner.item.action;
        if (action != null && action.length() > 0)
            banner.view.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action))));
        return banner;
    }

    /**
     * Weighted random choice over the items' percent values.
     */
    private static SmartBannerItemSettings pickByPercent(SmartBannerData data) {
        int total = 0;
        for (SmartBannerItemSettings item : data.content)
            total += item.percent;
        // When the weights sum to 0 or less, the first item is used.
        if (total <= 0)
            return data.content.get(0);

        // With percents 70 and 30 the total is 100. A roll of 0 to 69 goes below zero at the first
        // item; a roll of 75 gives 75 − 70 = 5, then 5 − 30 = −25, so the second item is picked.
        int roll = new Random().nextInt(total);
        for (SmartBannerItemSettings item : data.content) {
            roll -= item.percent;
            if (roll < 0)
                return item;
        }
        return data.content.get(data.content.size() - 1);
    }

    /**
     * "html" content is shown as a page; any other type as text.
     */
    private static View contentView(BaseActivity activity, SmartBannerItemSettings item) {
        // The type is compared ignoring case; a null type falls through to text.
        if ("html".equalsIgnoreCase(item.type)) {
            WebView web = new WebView(activity);
            web.loadData(item.content, "text/html", "UTF-8");
            return web;
        }
        TextView text = new TextView(activity);
        text.setText(item.content);
        text.setGravity(Gravity.CENTER);
        // Fixed ARGB colours with full alpha.
        text.setBackgroundColor(0xFFFFF59D);
        text.setTextColor(0xFF212121);
        return text;
    }
}
