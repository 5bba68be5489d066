package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The launcher: the now playing screen. Besides the shared now playing panel and drawers it shows
 * three preset options, each running its option command on the song loaded in the service. A long
 * press on a preset swaps it with one of the ten extra options, which the more options button
 * lists and runs (MoreOptionsDialogFragment); both sides are kept in the preferences.
 */
public class MainActivity extends RemixFragmentActivity {

	private static boolean m_INFO = true, m_ERROR = true;
	private static final int m_NUM_PRESET_OPTIONS = 3;

	/**
	 * Commands of the extra options whose "extraOption"+i+"CmdId" preference is unset, in the order
	 * of MoreOptionsDialogFragment's default labels and drawables.
	 */
	public final int[] m_defaultExtraOptionCmdIds = {OPTION_CMD_VIEWALBUM, OPTION_CMD_VIEWARTIST, OPTION_CMD_VIEW_BOOKMARKS,
			OPTION_CMD_ALBUMART_DOWNLOAD, OPTION_CMD_YOUTUBESONG, OPTION_CMD_SONGWIKI, OPTION_CMD_YOUTUBEARTIST,
			OPTION_CMD_REMOVEQUEUE, OPTION_CMD_DELETEFILE, OPTION_CMD_MUSICTAGS};
	/**
	 * The presets as setupPresetOptions last read them: string name, drawable name and command of
	 * preset i, the same index as the "presetOption"+i+... preferences.
	 */
	public String[] m_presetOptionLabelIds = new String[m_NUM_PRESET_OPTIONS];
	public String[] m_presetOptionDrawableIds = new String[m_NUM_PRESET_OPTIONS];
	public int[] m_presetOptionCmdIds = new int[m_NUM_PRESET_OPTIONS];
	// song options that are not extra options; bookmark and share are on no other list (the now playing
	// list's options hold add to playlist, add to faves and lyrics)
	private final String[] m_defaultPresetOptionLabelIds = {"faves_add", "bookmark_add", "share"};
	private final String[] m_defaultPresetOptionDrawableIds = {"faves_add", "bookmark_add", "share"};
	private final int[] m_defaultPresetOptionCmdIds = {OPTION_CMD_FAVES_ADD, OPTION_CMD_BOOKMARK_ADD, OPTION_CMD_SHARE};
	private final int[] m_presetOptionLayoutIds = {R.id.rlPresetOption, R.id.rlPresetOption1, R.id.rlPresetOption2};
	private final int[] m_presetOptionImageIds = {R.id.imgPresetOption, R.id.imgPresetOption1, R.id.imgPresetOption2};
	private final int[] m_presetOptionTextIds = {R.id.tvPresetOption, R.id.tvPresetOption1, R.id.tvPresetOption2};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The first screen of the app: the preferences that the base class reads at once must
			// exist before it runs.
			((MusicPlayerRemix)getApplication()).createPrefs(this);
			((MusicPlayerRemix)getApplication()).createSpecialPrefs(this);
			super.onCreate(savedInstanceState);
			completeActivityCreation(savedInstanceState, R.layout.activity_main, R.style.MainTheme, R.style.MainTheme_UseWallpaper);
		}
		catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate", e.getMessage(), e); }
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		// here the option menu sits under the top bar and the song's name at the bottom, and the now playing
		// panel takes the room between them, so the album art is squared to the screen's width
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)findViewById(R.id.bottombar).getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, 0);
		params.addRule(RelativeLayout.BELOW, R.id.topbar);
		((RelativeLayout.LayoutParams)findViewById(R.id.nowplayingtopborder).getLayoutParams()).bottomMargin = 0;
		params = (RelativeLayout.LayoutParams)((View)m_imgAlbumArt.getParent()).getLayoutParams();
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		params.addRule(RelativeLayout.BELOW, R.id.bottombar);
		params.addRule(RelativeLayout.ABOVE, R.id.nowplayingtopborder);
		// each preset's layout carries its index for the listeners
		for (int i = 0; i < m_NUM_PRESET_OPTIONS; i++) {
			View rlPresetOption = findViewById(m_presetOptionLayoutIds[i]);
			rlPresetOption.setTag(i);
			rlPresetOption.setOnClickListener(PresetOptionClickListener);
			rlPresetOption.setOnLongClickListener(PresetOptionLongClickListener);
		}
		findViewById(R.id.rlMoreOptions).setOnClickListener(MoreOptionsClickListener);
		setupPresetOptions();
	}

	/**
	 * Reads the presets from the preferences, the defaults where unset, and shows their icons and
	 * labels. MoreOptionsDialogFragment calls it again after swapping a preset.
	 */
	public void setupPresetOptions() {
		try {
			SharedPreferences prefs = ((MusicPlayerRemix)getApplication()).m_prefs;
			for (int i = 0; i < m_NUM_PRESET_OPTIONS; i++) {
				m_presetOptionLabelIds[i] = prefs.getString("presetOption" + i + "LabelId", m_defaultPresetOptionLabelIds[i]);
				m_presetOptionDrawableIds[i] = prefs.getString("presetOption" + i + "DrawableId", m_defaultPresetOptionDrawableIds[i]);
				m_presetOptionCmdIds[i] = prefs.getInt("presetOption" + i + "CmdId", m_defaultPresetOptionCmdIds[i]);
				if (m_INFO) Log.i("com.velbelor.mprtrial:MainActivity setupPresetOptions", "preset " + i + " = " + m_presetOptionLabelIds[i] + ", command " + m_presetOptionCmdIds[i]);
				((ImageView)findViewById(m_presetOptionImageIds[i])).setImageResource(getResources().getIdentifier(m_presetOptionDrawableIds[i], "drawable", getPackageName()));
				((TextView)findViewById(m_presetOptionTextIds[i])).setText(getResources().getIdentifier(m_presetOptionLabelIds[i], "string", getPackageName()));
			}
		}
		catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MainActivity setupPresetOptions", e.getMessage(), e); }
	}

	// A preset runs its command on the song loaded in the service
	View.OnClickListener PresetOptionClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				int preset = (Integer)v.getTag();
				if (m_INFO) Log.i("com.velbelor.mprtrial:MainActivity PresetOptionClickListener", "preset " + preset + ", command " + m_presetOptionCmdIds[preset]);
				if (mService != null)
					optionSelector(m_presetOptionCmdIds[preset], mService.getAudioId(), mService.getTrackName(), mService.getAlbumName(), mService.getArtistName(), mService.getAlbumId(), mService.getArtistId(), null, -1L, null, -1L, -1L);
				else
					showServiceNotStarted();
			}
			catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MainActivity PresetOptionClickListener onClick", e.getMessage(), e); }
		}
	};

	// A long press lists the extra options; the one chosen takes this preset's place
	View.OnLongClickListener PresetOptionLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			try {
				showMoreOptionsDialog(getResources().getString(R.string.main_preset_option_title), (Integer)v.getTag());
			}
			catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MainActivity PresetOptionLongClickListener onLongClick", e.getMessage(), e); }
			return true;
		}
	};

	// The more options button lists the extra options and runs the one chosen
	View.OnClickListener MoreOptionsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (mService != null)
					showMoreOptionsDialog(getResources().getString(R.string.main_more_options_title), -1);
				else
					showServiceNotStarted();
			}
			catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MainActivity MoreOptionsClickListener onClick", e.getMessage(), e); }
		}
	};

	/**
	 * configurePresetNumber -1 runs the chosen extra option; a preset's index swaps the chosen
	 * option into that preset.
	 */
	private void showMoreOptionsDialog(String title, int configurePresetNumber) {
		MoreOptionsDialogFragment moreOptionsDialog = new MoreOptionsDialogFragment();
		moreOptionsDialog.newInstance(this, title, configurePresetNumber);
		moreOptionsDialog.show(getSupportFragmentManager(), "dialogfragment_moreoptions");
	}

	private void showServiceNotStarted() {
		new AlertDialog.Builder(m_currentContext)
				.setTitle(R.string.msd_serviceNotStarted_title)
				.setMessage(R.string.msd_serviceNotStarted)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setCancelable(false)
				.show();
	}

	/**
	 * Nothing on this screen waits for the service beyond what the base class refreshes.
	 */
	@Override
	public void mediaServiceReady() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the other screens hand their position to the main screen only while it exists
		if (((MusicPlayerRemix)getApplication()).getMainActivity() == this)
			((MusicPlayerRemix)getApplication()).setMainActivity(null);
	}
}
