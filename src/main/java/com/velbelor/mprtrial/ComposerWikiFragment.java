/*
 * Loads the host ComposersongsRBFActivity's wiki home URL into the webWiki view, sized to the
 * page's width, with WikiFragment's page and chrome clients attached before loading.
 */
package com.velbelor.mprtrial;

import android.os.Bundle;
import android.webkit.WebView;

public class ComposerWikiFragment extends WikiFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// load initial page
		m_wikiHomeUrl = ((ComposersongsRBFActivity)getActivity()).m_wikiHomeUrl; 
		m_webWiki = (WebView)getActivity().findViewById(R.id.webWiki);
		m_webWiki.getSettings().setLoadWithOverviewMode(true);
		m_webWiki.getSettings().setUseWideViewPort(true);
		m_webWiki.setWebViewClient(m_wvcWiki);
		m_webWiki.setWebChromeClient(m_wccWiki);
		m_webWiki.loadUrl(m_wikiHomeUrl);
	}

}
