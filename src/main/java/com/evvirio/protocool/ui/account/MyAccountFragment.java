/*
 * Shows the logged-in account: the saved username and the Remove Ads and VIP Tips subscription
 * states taken from the stored transactions, all filled once when the view is created. The reset
 * button opens ResetPassFragment under the tag VIP_APP_RESET. Logout clears the saved credentials,
 * posts MenuRefreshEvent and removes the screen tagged menu_F_LOGIN.
 */
package com.evvirio.protocool.ui.account;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvirio.protocool.R;
import com.evvirio.protocool.ui.account.events.MenuRefreshEvent;
import com.evvirio.protocool.util.backup.RemoteTransaction;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;

import org.greenrobot.eventbus.EventBus;

public class MyAccountFragment extends BaseAccountFragment implements View.OnClickListener {

  View parent;
  TextView title, bt_reset, bt_logout, restore;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_my_acc, container, false);
    rootView.setOnClickListener(this);

    parent = rootView.findViewById(R.id.parent);
    title = rootView.findViewById(R.id.title);
    bt_reset = rootView.findViewById(R.id.reset);
    bt_logout = rootView.findViewById(R.id.logout);

    bt_reset.setOnClickListener(v -> resetPass());
    bt_logout.setOnClickListener(v -> logout());

    fillTextUser();
    fillTextNoAds();
    fillTextProTips();
    return rootView;
  }

  private void fillTextUser() {

    TextView txt_user = rootView.findViewById(R.id.txt_user);

    // Index 2 of the saved credential array is shown as the username, and Html.fromHtml renders it
    // in bold.
    String[] cred = SharedPrefsHandler.getSavedRemoteUserCredentials(getActivity());
    String uname = cred[2];

    txt_user.setText(Html.fromHtml("You are logged in as <b>" + uname + "</b>"));

  }

  /**
   * Builds the Remove Ads text from transactions with productid 50. Each matching transaction
   * appends its own status lines, and when there are none the inactive text is used.
   */
  private void fillTextNoAds() {

    RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(getActivity());

    String status = "";
    boolean isno_ads_found = false;
    for (RemoteTransaction transaction : transactions) {
      if (transaction.productid == 50) {
        isno_ads_found = true;
        if (transaction.isValid()) {
          status += "Status - Active";
          // Keeps the part before the first dot, then the part before the first space, so
          // "YYYY-MM-DD hh:mm:ss.s" becomes "YYYY-MM-DD".
          String date = transaction.time_end.split("\\.")[0].split(" ")[0];
          status += "\nRemove Ads valid until " + date;
        } else {
          status += "Status - Inactive";
          status += "\nRemove Ads - No subscription found";
        }
      }
    }
    if (!isno_ads_found) {
      status += "Status - Inactive";
      status += "\nRemove Ads - No subscription found";
    }

    TextView txt = rootView.findViewById(R.id.txt_ads);
    txt.setText(status);
  }

  /**
   * Same scan as fillTextNoAds, but for productid 51, writing the VIP Tips status.
   */
  private void fillTextProTips() {
    RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(getActivity());

    String status = "";
    boolean is_vip_found = false;

    for (RemoteTransaction transaction : transactions) {
      if (transaction.productid == 51) {
        is_vip_found = true;
        if (transaction.isValid()) {
          status += "Status - Active";
          String date = transaction.time_end.split("\\.")[0].split(" ")[0];
          status += "\nVIP Tips valid until " + date;
        } else {
          status += "Status - Inactive";
          status += "\nVIP Tips - No subscription found";
        }
      }

    }

    if (!is_vip_found) {
      status += "Status - Inactive";
      status += "\nVIP Tips - No subscription found";
    }

    TextView txt = rootView.findViewById(R.id.txt_vip);
    txt.setText(status);
  }

  public void resetPass() {
    // The tag must match the one ResetPassFragment clears after a successful change.
    addFragmentWithTag(new ResetPassFragment(), "VIP_APP_RESET", getBaseActivity());
  }

  public void logout() {
    // Clearing happens before the event is posted, so subscribers that read the credentials see
    // them already removed.
    SharedPrefsHandler.clearRemoteCredentials(getActivity());
    EventBus.getDefault().post(new MenuRefreshEvent());
    clearFragmentByTag("menu_F_LOGIN");
  }

  @Override
  public String getStatusBarColor() {
    return "#000000";
  }

  @Override
  public void onClick(View view) {
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
}
