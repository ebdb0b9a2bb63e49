/*
 * Sells the two products listed by the server and records purchases of them. A server POST returns
 * the catalog, whose entries 50 and 51 become no_ads and pro_tips, each price carrying a Play
 * store id. A BillingClient is then connected, all ids are queried in one in-app request, and the
 * returned SkuDetails are attached to the matching prices before rows are built. Tapping a row
 * launches the billing flow for a logged-in user, or a login popup otherwise. Completed purchases
 * reach onPurchasesUpdated, are consumed, matched back to a price and synced to the server, after
 * which a MenuRefreshEvent makes listening screens re-check access.
 */
package com.evvirio.protocool.ui.account.purchasing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.protocool.R;
import com.evvirio.protocool.ui.TextFragment;
import com.evvirio.protocool.ui.account.BaseAccountFragment;
import com.evvirio.protocool.ui.account.LoginSignupFragment;
import com.evvirio.protocool.ui.account.events.MenuRefreshEvent;
import com.evvirio.protocool.util.PurchaseChecker;
import com.evvirio.protocool.util.backup.RemotePrice;
import com.evvirio.protocool.util.backup.RemoteProduct;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyOptionsFragment extends BaseAccountFragment implements PurchasesUpdatedListener {

    /**
     * Created only in startGooglePricesDownload. Price rows that call buyProduct exist only after
     * this client has answered, and handlePurchase reuses it to consume purchases.
     */
    private BillingClient mBillingClient;

    /**
     * Catalog entries parsed from response keys 50 and 51. handlePurchase searches their prices to
     * map a bought SKU back to code 50 or 51.
     */
    RemoteProduct no_ads;
    RemoteProduct pro_tips;

    /**
     * Both flags default to true, so the no-argument constructor shows both sections.
     */
    public boolean showVip = true;
    public boolean showRemoveAds = true;

    /**
     * showRemoveAds controls buy_parent_1 and showVip controls buy_parent_2; both are read once,
     * in onActivityCreated.
     */
    public BuyOptionsFragment(boolean showRemoveAds,boolean showVip){
        this.showVip = showVip;
        this.showRemoveAds = showRemoveAds;
    }

    public BuyOptionsFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_vip_buy,container,false);
        return rootView;
    }
    /**
     * Any status other than SUCCESS, such as services missing, disabled or needing an update,
     * counts as unavailable.
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if(status != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //init some interfaces

        if (!showRemoveAds){
            rootView.findViewById(R.id.buy_parent_1).setVisibility(View.GONE);
        }

        if (!showVip) {
            rootView.findViewById(R.id.buy_parent_2).setVisibility(View.GONE);
        }

        // Without Play services, showNoBuy hides both sections whatever the flags say, and no
        // catalog request is sent.
        if (isGooglePlayServicesAvailable(GlobalSingleton.activity)){
            //start google store check
            startDownload();
        } else {
            //no google available
            showNoBuy();
        }
    }


    /**
     * Called both when Play services are missing and when billing setup fails.
     */
    public void showNoBuy(){
        rootView.findViewById(R.id.no_buy).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.buy_parent_1).setVisibility(View.GONE);
        rootView.findViewById(R.id.buy_parent_2).setVisibility(View.GONE);
    }

    /**
     * A null or empty promo hides its label; only non-empty text is shown. It reads no_ads and
     * pro_tips, so it runs only after a successful catalog parse.
     */
    private void fillPromos(){

        TextView promo_1 = rootView.findViewById(R.id.promo_1);
        TextView promo_2 = rootView.findViewById(R.id.promo_2);

        if (no_ads.promo != null){
            if (no_ads.promo.length() != 0) promo_1.setText(no_ads.promo); else promo_1.setVisibility(View.GONE);
        } else promo_1.setVisibility(View.GONE);

        if (pro_tips.promo != null){
            if (pro_tips.promo.length() != 0) promo_2.setText(pro_tips.promo); else promo_2.setVisibility(View.GONE);
        } else promo_2.setVisibility(View.GONE);
    }

    /**
     * The request body is a form field named data holding the JSON text, supplied through
     * getParams. On status_code 200, entries 50 and 51 of the response object are parsed with Gson
     * and billing setup starts. Any other code shows the server's message, and a response without
     * status_code shows nothing. A JSONException, including one from a missing key, and network
     * errors both show the unavailable toast.
     */
    private void startDownload() {
        showLoading();

        JSONObject obj = new JSONObject();

        try {
            obj.put("function","get_purchase_products");
        } catch (Exception e){

        }

        String content = obj.toString();

        showLoading();

        final String requestUrl = "http://service.example/apps/purchase_api_v1.php";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                requestUrl, response -> {

            hideLoading();

            try {

                JSONObject obj_response = new JSONObject(response);
                if (obj_response.has("status_code")){
                    if (obj_response.getInt("status_code") == 200){


                        Gson gson = new GsonBuilder().create();
                        no_ads = gson.fromJson(obj_response.getJSONObject("response").getJSONObject("50").toString(), RemoteProduct.class);
                        pro_tips = gson.fromJson(obj_response.getJSONObject("response").getJSONObject("51").toString(), RemoteProduct.class);

                        fillPromos();

                        startGooglePricesDownload(no_ads,pro_tips);

                    } else {
                        Toast.makeText(GlobalSingleton.activity,obj_response.getString("message"),Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(GlobalSingleton.activity,"Service temporary unavailable. Please try again Later.",Toast.LENGTH_LONG).show();
            }
            hideLoading();

        }, error -> {
            hideLoading();
            Toast.makeText(GlobalSingleton.activity,"Service temporary unavailable. Please try again Later.",Toast.LENGTH_LONG).show();
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("data", content);
                return map;
            }
        };

        RequestQueue rQueue = Volley.newRequestQueue(GlobalSingleton.activity);
        rQueue.add(strReq);
    }

    /**
     * Rows are cleared first so a repeat call does not duplicate them. Each price needs
     * store_sku_details set. For a price the store did not return, getPrice throws, and
     * putProductsInInterface turns that into an error toast, possibly after some rows were already
     * added.
     */
    private void initProTipsInterface(RemoteProduct data){
        TextView title = rootView.findViewById(R.id.title_2);
        title.setText(data.name);

        //on info click
        rootView.findViewById(R.id.info_2).setOnClickListener(v -> {
            TextFragment fragment = new TextFragment();
            fragment.url = "https://service.example/apps/info_2.html";
            fragment.title = "VIP Tips Info";
            addFragmentWithTag(fragment,"2_TX",getBaseActivity());
        });

        LinearLayout parent = rootView.findViewById(R.id.parent_2);
        parent.removeAllViews();


        for (RemotePrice price : data.prices){

            View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_product_price_2,parent,false);

            TextView txt_1 = v.findViewById(R.id.txt_1);
            TextView txt_2 = v.findViewById(R.id.txt_2);

            txt_1.setText(price.text);
            txt_2.setText(price.store_sku_details.getPrice());

            v.setOnClickListener(v1 -> {
                // Login is checked at tap time, so a user who logs in later can buy without the
                // rows being rebuilt.
                if (SharedPrefsHandler.isLoggedIn(GlobalSingleton.activity)) buyProduct(51,price); else showLoginPopup();
            });

            parent.addView(v);
        }
    }

    /**
     * Builds the product-50 section the same way as the VIP one, using its own cell layout and
     * info page.
     */
    private void initNoAdsInterface(RemoteProduct data){

        TextView title = rootView.findViewById(R.id.title_1);
        title.setText(data.name);

        //on info click
        rootView.findViewById(R.id.info_1).setOnClickListener(v -> {
            TextFragment fragment = new TextFragment();
            fragment.url = "https://service.example/apps/info_1.html";
            fragment.title = "Remove Ads Info";
            addFragmentWithTag(fragment,"1_TX",getBaseActivity());
        });

        LinearLayout parent = rootView.findViewById(R.id.parent_1);
        parent.removeAllViews();

        for (RemotePrice price : data.prices){
            View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_product_price,parent,false);

            TextView txt_1 = v.findViewById(R.id.txt_1);
            TextView txt_2 = v.findViewById(R.id.txt_2);

            txt_1.setText(price.text);
            txt_2.setText(price.store_sku_details.getPrice());

            v.setOnClickListener(v1 -> {
                if (SharedPrefsHandler.isLoggedIn(GlobalSingleton.activity)) buyProduct(50,price); else showLoginPopup();
            });

            parent.addView(v);
        }
    }

    /**
     * The popup is built on GlobalSingleton.activity with a transparent window background. Later
     * dismisses it; submit opens login and then dismisses. Any failure here is swallowed and no
     * popup appears.
     */
    private void showLoginPopup() {

        try {

            View dialogLayout = LayoutInflater.from(GlobalSingleton.activity).inflate(R.layout.z_sy_login_vip_popup_b,null);
            AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSingleton.activity);
            builder.setView(dialogLayout);

            Dialog promo_dialog = builder.create();
            promo_dialog.setCancelable(true);
            promo_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //set content

            dialogLayout.findViewById(R.id.btn_later).setOnClickListener(v -> promo_dialog.cancel());
            dialogLayout.findViewById(R.id.btn_submit).setOnClickListener(v -> {
                redirectToLogin();
                promo_dialog.cancel();
            });

            promo_dialog.show();

        } catch (Exception e){

        }

    }

    private void redirectToLogin() {
        addFragmentWithTag(new LoginSignupFragment(),"menu_F_LOGIN",getBaseActivity());
    }

    /**
     * Only starts the Play purchase screen for the price's SKU details; the outcome arrives later
     * in onPurchasesUpdated.
     */
    private void buyProduct(int COD, RemotePrice remotePrice) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(remotePrice.store_sku_details)
                .build();

        mBillingClient.launchBillingFlow(getBaseActivity(), flowParams);
    }

    /**
     * Saves a transaction locally first, then POSTs an add request with the user token, the
     * price's value as no_days, a generated receipt_hash and the product code. The local record is
     * written whatever the server answers.
     */
    private void buyProductRemote(int COD, RemotePrice remotePrice) {

        showLoading();
        //sync remotely
        JSONObject obj = new JSONObject();
        Random r = new Random();
        int n1 = r.nextInt(100000);
        int n2 = r.nextInt(100000);
        float n3 = r.nextFloat();

        // For example, n1 = 123 and n2 = 4567 give ai2_v2_123++4567++ followed by the absolute
        // product of two floats, each in [0, 1).
        String hash  = "ai2_v2_"+n1+"++"+n2+"++"+Math.abs(n3 * r.nextFloat());

        try {
            obj.put("function","add");
            obj.put("token",SharedPrefsHandler.getRemoteUserToken(GlobalSingleton.activity));
            obj.put("no_days",remotePrice.value);
            obj.put("receipt_hash",""+hash);
            obj.put("product_id",COD);
        } catch (Exception e){

        }

        //local save
        PurchaseChecker.addTransaction(SharedPrefsHandler.getRemoteUserToken(GlobalSingleton.activity),""+COD,remotePrice.value,hash,GlobalSingleton.activity);

        String content = obj.toString();

        showLoading();

        final String requestUrl = "http://service.example/apps/purchase_api_v1.php";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                requestUrl, response -> {

            hideLoading();

            try {

                JSONObject obj_response = new JSONObject(response);
                if (obj_response.has("status_code")) {

                    // On 200, the returned user id, username, token and transactions array
                    // overwrite the saved credentials, and a non-cancelable thank-you dialog is
                    // shown.
                    if (obj_response.getInt("status_code") == 200) {

                        String id = obj_response.getJSONObject("user").getString("id");
                        String username = obj_response.getJSONObject("user").getString("username");
                        String token = obj_response.getJSONObject("user").getString("token");
                        String transactions = obj_response.getJSONObject("user").getJSONArray("transactions").toString();

                        SharedPrefsHandler.saveRemoteUserCredentials(GlobalSingleton.activity,id,username,token,transactions);

                        AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSingleton.activity);
                        builder.setMessage("Thank you for your purchase")
                                .setCancelable(false)
                                .setPositiveButton("OK", (dialog, id1) -> {
                                });

                        AlertDialog alert = builder.create();
                        alert.show();

                        // Posted after the credentials are saved, so subscribers such as
                        // VIPContentFragment re-check access against the updated data.
                        EventBus.getDefault().post(new MenuRefreshEvent());

                    } else {
                        Toast.makeText(GlobalSingleton.activity,obj_response.getString("message"),Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(GlobalSingleton.activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
            hideLoading();

        }, error -> {
            hideLoading();
            Toast.makeText(GlobalSingleton.activity,"Service temporary unavailable. Please try again Later.",Toast.LENGTH_LONG).show();
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("data", content);
                return map;
            }
        };

        RequestQueue rQueue = Volley.newRequestQueue(GlobalSingleton.activity);
        rQueue.add(strReq);
    }

    /**
     * Builds a new client on each call, with this fragment as the purchase listener. A failed
     * setup hides loading and the buy sections; a later disconnect is ignored, so no reconnect
     * happens.
     */
    private void startGooglePricesDownload(RemoteProduct remote_no_ads, RemoteProduct remote_pro_tips) {
        mBillingClient = BillingClient.newBuilder(GlobalSingleton.activity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready
                    queryProducts(remote_no_ads,remote_pro_tips);

                } else {
                    hideLoading();
                    showNoBuy();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Store ids from both products go into a single in-app query, so one callback serves both
     * sections; that callback does not inspect billingResult.
     */
    private void queryProducts(RemoteProduct remote_no_ads, RemoteProduct remote_pro_tips) {

        List<String> skuList = new ArrayList<>();
        for (RemotePrice local_price : remote_no_ads.prices){
            skuList.add(local_price.store_id);
        }
        for (RemotePrice local_price : remote_pro_tips.prices){
            skuList.add(local_price.store_id);
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    hideLoading();
                    putProductsInInterface(skuDetailsList,remote_no_ads,remote_pro_tips);

                });
    }

    /**
     * Each price gets the SkuDetails whose SKU equals its store id, ignoring case. If several
     * match, the last one in the list wins, and a price with no match keeps its previous value.
     * Both sections are built inside one try, so any failure shows a single toast.
     */
    private void putProductsInInterface(List<SkuDetails> skuDetailsList, RemoteProduct remote_no_ads, RemoteProduct remote_pro_tips) {

        for (RemotePrice local_price : remote_no_ads.prices){
            for (int i = 0 ; i < skuDetailsList.size(); i++){
                SkuDetails skuDetails = skuDetailsList.get(i);
                if (skuDetails.getSku().equalsIgnoreCase(local_price.store_id)) local_price.store_sku_details = skuDetails;
            }
        }

        for (RemotePrice local_price : remote_pro_tips.prices){
            for (int i = 0 ; i < skuDetailsList.size(); i++){
                SkuDetails skuDetails = skuDetailsList.get(i);
                if (skuDetails.getSku().equalsIgnoreCase(local_price.store_id)) local_price.store_sku_details = skuDetails;
            }
        }

        try {
            initNoAdsInterface(remote_no_ads);
            initProTipsInterface(remote_pro_tips);
        } catch (Exception e){
            //error
            showToastRelease("Error fetching products from Google");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result with a non-null list is processed. Cancellation and every other code
        // just show a toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //cancelled
            Toast.makeText(GlobalSingleton.activity,"Purchase cancelled", Toast.LENGTH_LONG).show();
        } else {
            //error
            Toast.makeText(GlobalSingleton.activity,"Purchase not available for the moment. please try again soon", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Consumes the purchase at once, so the same in-app SKU can be bought again; the consume
     * result is ignored. The SKU is searched in no_ads before pro_tips, and the first match syncs
     * with code 50 or 51 and stops. A SKU found in neither list is consumed but not recorded.
     */
    private void handlePurchase(Purchase purchase) {
        //finalize transaction

        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
        };

        mBillingClient.consumeAsync( ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), listener);

        String sku = purchase.getSku();

        for (RemotePrice local_price : no_ads.prices){
            if (sku.equalsIgnoreCase(local_price.store_id)) {
                buyProductRemote(50,local_price);
                return;
            }
        }

        for (RemotePrice local_price : pro_tips.prices){
            if (sku.equalsIgnoreCase(local_price.store_id)) {
                buyProductRemote(51,local_price);
                return;
            }
        }
    }

}
