/*
 * Shows a web page with an optional heading. A caller sets the public url and title fields before
 * the fragment is shown; once the activity exists, the url is loaded into the WebView.
 */
package com.evvirio.protocool.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvirio.protocool.R;
import com.evvirio.protocool.util.ui.base.BaseFragment;

public class TextFragment extends BaseFragment {

    public String url = null;
    public String title = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.z_sy_fragment_txt_w, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initContent();
    }

    private void initContent () {
        // With no url, nothing is loaded and the title view is left untouched as well.
        if(url == null)
            return;

        WebView webView = rootView.findViewById(R.id.web);
        webView.loadUrl(url);

        TextView textView = rootView.findViewById(R.id.title);
        // A null title hides the heading with GONE, so it takes up no space.
        if(title == null)
            textView.setVisibility(View.GONE);
        else
            textView.setText(title);
    }


}
