/*
 * Shows one form that works as either login or sign-up, chosen by islogin. The footer link flips
 * the flag and refreshLogin relabels the form, while the main button sends either a signin or a
 * register request. Both requests post the form as a JSON string to the same endpoint through
 * Volley. On a 200 status they hand the reply to saveTokenAndExit, which stores the user's
 * credentials, tells the menu to refresh and removes this screen. A keyboard listener registered
 * in onResume and removed in onPause hides the labels while the soft keyboard is open.
 */
package com.evvirio.protocool.ui.account;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.protocool.R;
import com.evvirio.protocool.ui.account.events.MenuRefreshEvent;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;

import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSignupFragment extends BaseAccountFragment implements View.OnClickListener {

  View parent, header, chest;
  TextView tx_title, tx_user, tx_pass, txt_confirm_pass, txt_info;
  TextView footer_txt_1, footer_txt_2;
  TextView user, pass, pass2;

  TextView login;
  LinearLayout btns_parent;
  /**
   * Handle for the keyboard listener registered in onResume; it stays null until the first
   * onResume runs.
   */
  Unregistrar unregistrar;
  public boolean redirectCredits;
  /**
   * True shows the login form, false the sign-up form. It starts in login mode and is read when
   * the main button is pressed and when the keyboard closes.
   */
  public boolean islogin = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_login, container, false);
    rootView.setOnClickListener(this);

    tx_title = rootView.findViewById(R.id.tx_title);
    tx_user = rootView.findViewById(R.id.tx_user);
    tx_pass = rootView.findViewById(R.id.tx_pass);
    txt_confirm_pass = rootView.findViewById(R.id.txt_confirm_pass);
    txt_info = rootView.findViewById(R.id.txt_info);
    footer_txt_1 = rootView.findViewById(R.id.footer_txt_1);

    user = rootView.findViewById(R.id.user);
    pass = rootView.findViewById(R.id.pass);
    pass2 = rootView.findViewById(R.id.pass2);
    login = rootView.findViewById(R.id.login);

    parent = rootView.findViewById(R.id.parent);
    footer_txt_2 = rootView.findViewById(R.id.footer_txt_2);

    // Switches between login and sign-up mode
    footer_txt_2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Flip the mode first so refreshLogin relabels the form for the new mode.
        islogin = !islogin;
        refreshLogin();
      }
    });


    login.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The flag's value at tap time decides which request is sent, so switching modes needs no
        // listener change.
        if (islogin)
          doLogin();
        else
          doSignUp();
      }
    });
    return rootView;
  }

  /**
   * Checks both fields locally, then posts a signin request. A name or password shorter than 4
   * characters is rejected before any network call, so exactly 4 characters pass.
   */
  private void doLogin() {

    String usr = user.getText().toString();
    String pswrd = pass.getText().toString();
    if (usr.length() < 4 || pswrd.length() < 4) {
      Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
      return;
    }

    // Request body is {function: signin, user, pass}, serialized to one string and sent as the
    // form field data in getParams.
    JSONObject jo = new JSONObject();
    try {
      jo.put("function", "signin");
      jo.put("user", usr);
      jo.put("pass", pswrd);
    } catch (Exception e) {
    }

    String data = jo.toString();

    showLoading();
    // Volley.newRequestQueue starts a fresh queue for this one request.
    RequestQueue queue = Volley.newRequestQueue(getActivity());
    String url = "https://purchase.example/clients/apex/apps/protocool/purchase_api_v1.php";

    StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
            response -> {
              hideLoading();
              try {
                JSONObject j = new JSONObject(response);
                // A reply without status_code is ignored with no message. A non-200 reply shows
                // the server's message, and a 200 reply without user.token throws and lands in the
                // catch.
                if (j.has("status_code")) {
                  if (j.getString("status_code").equalsIgnoreCase("200")) {
                    String token = j.getJSONObject("user").getString("token");
                    saveTokenAndExit(token, response);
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

  /**
   * Same flow as doLogin, plus a confirmation check and the device serial. For example, pass abcd
   * with confirmation abce stops at the mismatch toast without sending a request.
   */
  private void doSignUp() {

    String usr = user.getText().toString();
    String pswrd = pass.getText().toString();
    String cpswrd = pass2.getText().toString();

    if (usr.length() < 4 || pswrd.length() < 4) {
      Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
      return;
    }

    if (!pswrd.equals(cpswrd)) {
      Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
      return;
    }

    JSONObject jo = new JSONObject();
    try {
      // Build.SERIAL adds the device serial number to the register payload.
      jo.put("serial", Build.SERIAL);
      jo.put("function", "register");
      jo.put("user", usr);
      jo.put("pass", pswrd);
    } catch (Exception e) {
    }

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
                  // Here status_code is read with getInt, so a non-numeric value throws
                  // JSONException and shows the generic unavailable message.
                  if (j.getInt("status_code") == 200) {
                    String token = j.getJSONObject("user").getString("token");
                    saveTokenAndExit(token, response);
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

  private void showInfo() {
  }

  @Override
  public String getStatusBarColor() {
    return "#000000";
  }

  @Override
  public void onClick(View view) {
  }

  /**
   * Relabels the footer and button and shows the confirm-password field only in sign-up mode; the
   * text already typed in the fields is left as it is.
   */
  private void refreshLogin() {
    if (islogin) {
      footer_txt_1.setText("Don't have an account?");
      footer_txt_2.setText("Sign Up!");
      login.setText("LOGIN");
      pass2.setVisibility(View.GONE);
      txt_confirm_pass.setVisibility(View.GONE);
    } else {
      footer_txt_1.setText("Already have an account?");
      footer_txt_2.setText("Login!");
      login.setText("SIGN UP");
      pass2.setVisibility(View.VISIBLE);
      txt_confirm_pass.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Applies the initial mode once the views exist, so the form first appears as login with the
    // confirm field hidden.
    refreshLogin();
  }

  /**
   * Parses the full reply again for user.id, user.username and the user.transactions array, which
   * is kept as its JSON text. If any of these is missing, the exception is swallowed before
   * anything is saved, so the screen stays open.
   */
  private void saveTokenAndExit(String token, String response) {
    hideKeyboard(getActivity());
    try {
      JSONObject j = new JSONObject(response);
      String userid = j.getJSONObject("user").getString("id");
      String username = j.getJSONObject("user").getString("username");
      String transactions = j.getJSONObject("user").getJSONArray("transactions").toString();

      SharedPrefsHandler.saveRemoteUserCredentials(getActivity(), userid, username, token, transactions);

      // Posting MenuRefreshEvent lets subscribers rebuild the menu for the logged-in state before
      // this screen, tagged menu_F_LOGIN, is removed.
      EventBus.getDefault().post(new MenuRefreshEvent());
      clearFragmentByTag("menu_F_LOGIN");
    } catch (JSONException e) {

    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Hide the labels while the soft keyboard is open
    unregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), isOpen -> {
      if (isOpen) {
        tx_title.setVisibility(View.GONE);
        txt_info.setVisibility(View.GONE);
        tx_user.setVisibility(View.GONE);
        tx_pass.setVisibility(View.GONE);
        txt_confirm_pass.setVisibility(View.GONE);
        footer_txt_1.setVisibility(View.GONE);
      } else {
        tx_title.setVisibility(View.VISIBLE);
        txt_info.setVisibility(View.VISIBLE);
        tx_user.setVisibility(View.VISIBLE);
        tx_pass.setVisibility(View.VISIBLE);
        footer_txt_1.setVisibility(View.VISIBLE);
        if (!islogin) {
          txt_confirm_pass.setVisibility(View.VISIBLE);
          pass2.setVisibility(View.VISIBLE);
        } else {
          txt_confirm_pass.setVisibility(View.GONE);
          pass2.setVisibility(View.GONE);
        }
      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();
    // onResume registers again
    unregistrar.unregister();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregistrar.unregister();
  }
}
