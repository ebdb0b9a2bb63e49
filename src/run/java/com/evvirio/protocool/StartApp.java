package com.evvirio.protocool;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendStandIn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches MainActivity under Robolectric with the backend
 * stand-in running and prints what the screen shows; then takes the steps in -Dsteps, one by one:
 * "id" clicks the view with that id name, "id=text" types text into it, "back" presses back.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @Test
    public void run() {
        BackendStandIn.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        System.out.println("== start\n" + screen(activity));
        ShadowToast.reset();
        for (String step : System.getProperty("steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty())
                continue;
            if (step.equals("back")) {
                activity.onBackPressed();
            } else if (step.contains("=")) {
                String[] parts = step.split("=", 2);
                ((TextView) find(activity, parts[0])).setText(parts[1]);
            } else {
                click(find(activity, step));
            }
            settle(activity);
            System.out.println("== " + step + "\n" + screen(activity));
            ShadowToast.reset();
        }
    }

    /**
     * Runs the main looper until the backend's answers have arrived: at least 300 ms, at most 10 s,
     * and until the loading view is gone.
     */
    public static void settle(MainActivity activity) {
        long start = System.nanoTime();
        while (true) {
            shadowOf(getMainLooper()).idle();
            long ms = (System.nanoTime() - start) / 1_000_000;
            if (ms > 10_000 || (ms > 300 && activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE))
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Clicks the view as a tap on it would: through its nearest clickable ancestor.
     */
    public static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performClick();
    }

    /**
     * The view with this id name on the top of the screen: an open dialog first, then the top
     * screen, then the activity (side menu, banner).
     */
    public static View find(MainActivity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        for (View root : roots(activity)) {
            View view = root.findViewById(id);
            if (view != null)
                return view;
        }
        throw new IllegalArgumentException("no view with id " + idName);
    }

    private static List<View> roots(MainActivity activity) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            roots.add(dialog.getWindow().getDecorView());
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (top != null && top.getView() != null)
            roots.add(top.getView());
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /**
     * The visible texts of the top screen, the banner and overlays, an open dialog and the last
     * toast, top last.
     */
    public static String screen(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        if (top != null) {
            out.append("[").append(top.getClass().getSimpleName()).append("]\n");
            texts(top.getView(), out);
        }
        for (int id : new int[]{R.id.ad_banner, R.id.no_internet, R.id.error_view, R.id.loading})
            texts(activity.findViewById(id), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null)
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append("\n");
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            CharSequence shown = text.getTransformationMethod() == null ? text.getText() : text.getTransformationMethod().getTransformation(text.getText(), text);
            out.append("  ").append(shown.toString().replace("\n", " | ")).append("\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                texts(group.getChildAt(i), out);
        }
    }
}
