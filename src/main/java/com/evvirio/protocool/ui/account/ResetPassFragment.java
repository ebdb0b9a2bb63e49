/*
 * Lets a logged-in user set a new password: after local checks, changePass posts a resetpass
 * request carrying the stored user token and the new password. On a 200 reply, the token the
 * server returns replaces the saved one. The screen then removes itself by its tag VIP_APP_RESET,
 * the tag MyAccountFragment used to add it. Failures show the server message or a generic notice
 * and leave the screen open.
 */
package com.evvirio.protocool.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.protocool.R;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;
import com.evvirio.protocool.util.constants.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassFragment extends BaseAccountFragment implements View.OnClickListener {

  View parent;
  TextView title, user, pass, pass2, bt_continue;
  public boolean islogin = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_reset, container, false);
    rootView.setOnClickListener(this);

    title = rootView.findViewById(R.id.title);
    user = rootView.findViewById(R.id.user);
    pass = rootView.findViewById(R.id.edt_pass);
    pass2 = rootView.findViewById(R.id.edt_pass_1);
    bt_continue = rootView.findViewById(R.id.bt_continue);
    parent = rootView.findViewById(R.id.parent);

    bt_continue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        changePass();
      }
    });

    return rootView;
  }

  /**
   * Only the new password is length-checked, needing at least 4 characters, and it must equal the
   * confirmation field.
   */
  private void changePass() {

    String pswrd = pass.getText().toString();
    String cpswrd = pass2.getText().toString();

    if (pswrd.length() < 4) {
      Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
      return;
    }

    if (!pswrd.equals(cpswrd)) {
      Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
      return;
    }

    // The token saved at login identifies the account, so the request carries no username.
    String remote_user_token = SharedPrefsHandler.getRemoteUserToken(getActivity());

    JSONObject jo = new JSONObject();
    try {
      jo.put("token", remote_user_token);
      jo.put("function", "resetpass");
      jo.put("pass", pswrd);
    } catch (Exception e) {
    }

    // Sent as the single form field data, the same format the login and sign-up requests use.
    String data = jo.toString();

    showLoading();
    RequestQueue queue = Volley.newRequestQueue(getActivity());
    String url = "https://purchase.example/clients/apex/apps/protocool/purchase_api_v1.php";

    StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
            response -> {
              hideLoading();
              try {
                JSONObject j = new JSONObject(response);
                if (j.has("status_code")) {
                  // status_code is compared as text. A 200 reply lacking user.token throws and
                  // shows the generic notice instead of closing the screen.
                  if (j.getString("status_code").equalsIgnoreCase("200")) {
                    String token = j.getJSONObject("user").getString("token");
                    saveTokenAndExit(token);
                  } else
                    Toast.makeText(getActivity(), j.getString("message"), Toast.LENGTH_LONG).show();
                }
              } catch (JSONException e) {
                Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
              }
              hideLoading();
            },
            error -> {
              hideLoading();
              Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        return params;
      }
    };
    queue.add(stringRequest);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Writes the new token straight into the preferences named Constants.PREFS_NAME under the key
   * token, not through SharedPrefsHandler. commit writes synchronously, so the value is stored
   * before the screen is removed.
   */
  private void saveTokenAndExit(String token) {
    hideKeyboard(getActivity());

    getActivity().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("token", token).commit();
    clearFragmentByTag("VIP_APP_RESET");
  }

  @Override
  public String getStatusBarColor() {
    return "#000000";
  }

  @Override
  public void onClick(View view) {
  }
}
