package com.velbelor.mprtrial;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Wiki page for a genre, using the start URL kept by GenredetailsRBFActivity.
 */
public class GenreWikiFragment extends WikiFragment
{	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Requires GenredetailsRBFActivity as host and webWiki in its layout, or this
		// cast or lookup fails.
		m_wikiHomeUrl = ((GenredetailsRBFActivity)getActivity()).m_wikiHomeUrl;
		m_webWiki = (WebView)getActivity().findViewById(R.id.webWiki);
		m_webWiki.getSettings().setLoadWithOverviewMode(true);
		m_webWiki.getSettings().setUseWideViewPort(true);
		m_webWiki.setWebViewClient(m_wvcWiki);
		m_webWiki.setWebChromeClient(m_wccWiki);
		m_webWiki.loadUrl(m_wikiHomeUrl);
	}
}
