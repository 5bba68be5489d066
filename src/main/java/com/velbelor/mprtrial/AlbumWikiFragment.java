/*
 * Points the activity's wiki WebView at the album wiki home URL once the host activity exists.
 */
package com.velbelor.mprtrial;

import android.os.Bundle;
import android.webkit.WebView;

public class AlbumWikiFragment extends WikiFragment
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Requires an AlbumsongsRBFActivity host; the URL and the view are both read from that
		// activity.
		m_wikiHomeUrl = ((AlbumsongsRBFActivity)getActivity()).m_wikiHomeUrl;
		m_webWiki = (WebView)getActivity().findViewById(R.id.webWiki);
		m_webWiki.getSettings().setLoadWithOverviewMode(true);
		m_webWiki.getSettings().setUseWideViewPort(true);
		m_webWiki.setWebViewClient(m_wvcWiki);
		m_webWiki.setWebChromeClient(m_wccWiki);
        m_webWiki.loadUrl(m_wikiHomeUrl);
	}
}
