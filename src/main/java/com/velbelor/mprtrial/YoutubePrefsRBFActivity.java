package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

/**
 * YouTube settings: whether videos play in the app's own player ("inlineYoutubeEnabled", which the
 * player turns off when YouTube is missing) and the developer keys that DevKeys hands to the
 * player and to the Data API searches. No key ships with the app: the user enters them here.
 */
public class YoutubePrefsRBFActivity extends RemixBrowsingFragmentActivity
{
	private CheckedTextView m_chktvInlineYoutube;
	private EditText m_etYoutubePlayerKey;
	private EditText m_etYoutubeDataKey;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			completeActivityCreation(savedInstanceState, R.layout.youtubeprefs, 2131427350, 2131427349);
		}
		catch (Exception e)
		{
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme)
	{
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

		m_chktvInlineYoutube = (CheckedTextView) findViewById(R.id.chktvInlineYoutube);
		m_chktvInlineYoutube.setChecked(((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("inlineYoutubeEnabled", true));
		m_chktvInlineYoutube.setOnClickListener(InlineYoutubeClickListener);
		// The watchers are added after setText, so showing the saved keys does not save them again.
		m_etYoutubePlayerKey = (EditText) findViewById(R.id.etYoutubePlayerKey);
		m_etYoutubePlayerKey.setText(DevKeys.getYouTubePlayerDevKey(this));
		m_etYoutubePlayerKey.addTextChangedListener(KeysTextChangeListener);
		m_etYoutubeDataKey = (EditText) findViewById(R.id.etYoutubeDataKey);
		m_etYoutubeDataKey.setText(DevKeys.getYouTubeDataDevKey(this));
		m_etYoutubeDataKey.addTextChangedListener(KeysTextChangeListener);
	}

	@Override
	public void updateList()
	{
	}

	@Override
	public void mediaServiceReady()
	{
	}

	View.OnClickListener InlineYoutubeClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				m_chktvInlineYoutube.setChecked(!m_chktvInlineYoutube.isChecked());
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " InlineYoutubeClickListener", "checked = " + m_chktvInlineYoutube.isChecked());
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				editor.putBoolean("inlineYoutubeEnabled", m_chktvInlineYoutube.isChecked());
				editor.apply();
				Utilities.requestBackup(m_currentContext);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " InlineYoutubeClickListener", e.getMessage(), e);
			}
		}
	};

	/**
	 * Saves both keys, trimmed, on every edit of either field.
	 */
	TextWatcher KeysTextChangeListener = new TextWatcher()
	{
		public void afterTextChanged(Editable s)
		{
			try
			{
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				editor.putString(DevKeys.PREF_YOUTUBE_PLAYER_DEV_KEY, m_etYoutubePlayerKey.getText().toString().trim());
				editor.putString(DevKeys.PREF_YOUTUBE_DATA_DEV_KEY, m_etYoutubeDataKey.getText().toString().trim());
				editor.apply();
				Utilities.requestBackup(m_currentContext);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " KeysTextChangeListener", e.getMessage(), e);
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	};
}
