/*
 * Loads images bundled in res/raw by resource name and scales them to a target width. getImageRaw
 * looks up the lowercased name, decodes the stream and keeps the aspect ratio. getImageRawAsync
 * runs the same work on an AsyncTask and hands the bitmap, which may be null, to the listener on
 * the main thread. Widths default to 512, and DIMEN_ACTUAL returns the bitmap unscaled.
 */
package com.evvirio.protocool.util.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class ImageHelper {

    public interface ImageListeners {
        void onBitmapExtracted(Bitmap bitmap);
    }

    public static final int DIMEN_ACTUAL = -1;
    Context context;

    public ImageHelper(Context context) {
        this.context = context;
    }

    public void getImageRawAsync(String name, ImageListeners listeners) {
        getImageRawAsync(name, 512, listeners);
    }

    public void getImageRawAsync(final String name, final int desiredWidth, final ImageListeners listeners) {
        class ExtractImg extends AsyncTask<String, String, Bitmap> {

            @Override
            protected Bitmap doInBackground(String... strings) {
                // Uses the captured name and width. execute is called with no parameters, so
                // strings is empty.
                return getImageRaw(name, desiredWidth);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (listeners != null) {
                    listeners.onBitmapExtracted(bitmap);
                }
            }
        }

        new ExtractImg().execute();
    }

    public Bitmap getImageRaw(String name) {
        return getImageRaw(name, 512);

    }

    public Bitmap getImageRaw(String name, int newW) {

        if (name == null)
            return null;
        if (name.length() == 0)
            return null;

        name = name.toLowerCase();
        try {
            // Lowercasing matters because Android resource names are lowercase. getIdentifier
            // returns 0 for an unknown name, and that case falls through to null.
            int resID = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            if (resID != 0) {
                InputStream fis = context.getResources().openRawResource(resID);
                Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(fis));
                fis.close();
                int height = 0; // scaled height
                if (newW == DIMEN_ACTUAL)
                    return bm;
                else {
                    // keep the aspect ratio for the requested width
                    float ratio = ((float) newW / bm.getWidth());
                    // Example: a 1024x768 image at newW 512 gives a ratio of 0.5 and a height of
                    // 384.
                    height = (int) (ratio * bm.getHeight());
                }

                return Bitmap.createScaledBitmap(bm, newW, height, true);
            }

        } catch (Exception e) {

        }
        // Reached for a missing resource and for any exception, such as a stream that does not
        // decode to a bitmap.
        return null;
    }

}
