/*
 * Common base for screens. It registers with EventBus from onCreate to onDestroy when the subclass
 * has subscriber methods, sets the status bar colour on each resume from the overridable
 * getStatusBarColor, and forwards navigation to the hosting BaseActivity. The loading view, back
 * stack pops and toasts go through GlobalSingleton.activity rather than getActivity, so that field
 * must point to a live activity whose layout holds R.id.loading.
 */
package com.evvirio.protocool.util.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvirio.protocool.R;
import com.evvirio.protocool.util.singleton.GlobalSingleton;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Parent of every screen. Screens with @Subscribe methods are registered with EventBus while they
 * exist, so they hear events even when another screen is added on top of them.
 */
public class BaseFragment extends Fragment {

    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus.register throws for a class with no @Subscribe methods, hence this check.
        if (hasSubscribers())
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Only screens that passed the check were registered, so others skip unregistering.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private boolean hasSubscribers() {
        // getMethods lists public methods, inherited ones included, so only public @Subscribe
        // methods make a screen register.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class))
                return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Parsed on every resume, so a screen on top sets its colour and the one below sets its
        // own again when it returns; parseColor throws on text it cannot read.
        getActivity().getWindow().setStatusBarColor(Color.parseColor(getStatusBarColor()));
    }

    public String getStatusBarColor() {
        return "#1B5E20";
    }

    public BaseActivity getBaseActivity() {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public void addFragmentWithTag(Fragment fragment, String tag) {
        getBaseActivity().addFragmentWithTag(fragment, tag);
    }

    public void addFragmentWithTag(Fragment fragment, String tag, BaseActivity activity) {
        // Uses the given activity instead of getActivity().
        activity.addFragmentWithTag(fragment, tag);
    }

    /**
     * Pops the back stack down to and including the entry added under this tag.
     */
    public void clearFragmentByTag(String tag) {
        // If no entry has this tag, nothing is popped; the pop runs later on the main thread.
        GlobalSingleton.activity.getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showLoading() {
        GlobalSingleton.activity.findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        GlobalSingleton.activity.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token hides the keyboard whichever view has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showToastRelease(String message) {
        // Shown on GlobalSingleton.activity, not this screen's context.
        Toast.makeText(GlobalSingleton.activity, message, Toast.LENGTH_LONG).show();
    }
}
