/*
 * Loads one page, whose URL is given through newInstance, into the WebView from WikiFragment's
 * layout. The calls depend on lifecycle order: newInstance stores the URL in m_wikiHomeUrl before
 * the fragment is added, and onCreateView keeps the inflated view. onActivityCreated then calls
 * loadPage, which finds webWiki in that view, turns on overview mode and wide viewport, installs
 * the inherited clients and loads the URL.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class SongWikiFragment extends WikiFragment {

    final boolean m_INFO  = true;
    final boolean m_ERROR = true;

    View fragmentView;
    Context context;

    public final void newInstance(final Context context, final String mHomePageURL) {
        Log.i("com.velbelor.mprtrial:SongWikiFragment newInstance", "wikiHomeUrl = " + mHomePageURL);
        this.context = context;
        m_wikiHomeUrl = mHomePageURL;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("com.velbelor.mprtrial:SongWikiFragment onCreate", "onCreate");
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("com.velbelor.mprtrial:SongWikiFragment onCreateView", "onCreateView");
        // The view is kept because loadPage, which runs later from onActivityCreated, looks up the
        // WebView in it.
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("com.velbelor.mprtrial:SongWikiFragment onActivityCreated", "onActivityCreated");
        loadPage();
    }

    private void loadPage() {
        // If the view or the WebView is missing, the resulting exception is only logged.
        try {
            Log.i("com.velbelor.mprtrial:SongWikiFragment loadPage", "wikiHomeUrl = " + m_wikiHomeUrl);
            m_webWiki = (WebView)fragmentView.findViewById(R.id.webWiki);
            m_webWiki.getSettings().setLoadWithOverviewMode(true);
            m_webWiki.getSettings().setUseWideViewPort(true);
            m_webWiki.setWebViewClient(m_wvcWiki);
            m_webWiki.setWebChromeClient(m_wccWiki);

            m_webWiki.loadUrl(m_wikiHomeUrl);
        }
        catch (Exception e) {
           Log.e("com.velbelor.mprtrial:ERROR in SongWikiFragment loadPage", e.getMessage(), e);
       }
    }
}
