/*
 * Loads the artist's wiki page into the inherited web view, taking the start URL from the hosting
 * ArtistdetailsRBFActivity.
 */
package com.velbelor.mprtrial;

import android.os.Bundle;
import android.webkit.WebView;

public class ArtistWikiFragment extends WikiFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		m_wikiHomeUrl = ((ArtistdetailsRBFActivity)getActivity()).m_wikiHomeUrl;
		m_webWiki = (WebView) getActivity().findViewById(R.id.webWiki);
		// Overview mode together with a wide viewport scales the page to fit the screen width.
		m_webWiki.getSettings().setLoadWithOverviewMode(true);
		m_webWiki.getSettings().setUseWideViewPort(true);
		m_webWiki.setWebViewClient(m_wvcWiki);
		m_webWiki.setWebChromeClient(m_wccWiki);
		m_webWiki.loadUrl(m_wikiHomeUrl);
    }
}
