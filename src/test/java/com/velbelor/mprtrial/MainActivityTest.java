package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.widget.TextView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class MainActivityTest
{
	@Before
	public void setUp()
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void theNowPlayingScreenComesUpWithItsPresetOptions()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// the base class got through the whole screen: its last step sets the song title scrolling
		assertTrue(activity.m_tvSongName.isSelected());
		assertSame(activity, ((MusicPlayerRemix) activity.getApplication()).getMainActivity());
		// the presets start as add to playlist, add to faves and lyrics, shown with their labels
		assertEquals(activity.OPTION_CMD_PLAYLIST_ADD, activity.m_presetOptionCmdIds[0]);
		assertEquals(activity.OPTION_CMD_LYRICS, activity.m_presetOptionCmdIds[2]);
		assertEquals(activity.getString(R.string.faves_add), ((TextView) activity.findViewById(R.id.tvPresetOption1)).getText().toString());
	}
}
