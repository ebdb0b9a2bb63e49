/*
 * Downloads a text body from a primary URL, with a fallback. downloadFromPaths requests paths[0];
 * an error, or no answer within 5 seconds, switches to paths[1], so paths needs at least two
 * entries. The listener receives a Response with tryCount 0 for the primary and 1 for the
 * fallback. err is set only when the fallback also fails. The downloaded flag belongs to the
 * instance and is reset at each call.
 */
package com.evvirio.protocool.util.helpers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class IgnitionDownloadManager {

    /**
     * The request callbacks and the timer share this flag to decide whether the fallback is still
     * needed.
     */
    boolean downloaded = false;

    public class Response {
        public String body;
        public int tryCount = 0;
        public String err = null;

        public Response(String body, int tryCount, String err) {
            this.body = body;
            this.tryCount = tryCount;
            this.err = err;
        }
    }

    public interface OnDownloadListener {
        void finishedDownload(Response response);
    }

    public void downloadFromPaths(String[] paths, Context context, OnDownloadListener downloadListener) {
        downloaded = false;

        RequestQueue queue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                paths[0], response -> {
            downloadListener.finishedDownload(new Response(response, 0, null));
            downloaded = true;
        }, err -> {
            downloadDelayed(context, paths[1], downloadListener);
            downloaded = true;
        });

        queue.add(stringRequest);

        // If the primary has not answered within 5 s, it is cancelled, so a late reply or error is
        // not delivered, and the fallback is requested.
        new Handler().postDelayed(() -> {
            if (!downloaded) {
                queue.cancelAll(request -> true);
                downloadDelayed(context, paths[1], downloadListener);
            }
            downloaded = true;
        }, 5000);
    }

    private void downloadDelayed(Context context, String fallbackPath, OnDownloadListener downloadListener) {
        RequestQueue queue = Volley.newRequestQueue(context);

        if (downloadListener == null)
            return;

        try {
            // A fallback failure yields a null body with a fixed message instead of the Volley
            // error.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, fallbackPath, response -> {
                downloadListener.finishedDownload(new Response(response, 1, null));
            }, err -> downloadListener.finishedDownload(new Response(null, 1, "Please try again later!")));

            queue.add(stringRequest);
        } catch(Exception e) {}
    }
}
