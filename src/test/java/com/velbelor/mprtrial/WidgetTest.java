/*
 * Drives the home screen widget end to end: the setup fills a content provider under the media
 * store authority with songs, creates the media service and sends the app's binds of it to the
 * binder the test holds, so screens, widget and assertions share one service. The test makes a
 * widget, changes its opacity, colour and text colour on the configuration screen reached from the
 * colour settings menu, and checks the redrawn widget. Last, it presses the widget's next button
 * and passes the recorded start command to the service by hand.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class WidgetTest
{
	// JUnit gives each test a fresh folder and deletes it afterwards; its root goes to
	// StartMain.addSongs.
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Application m_app;
	private MediaService m_mediaService;
	private IMediaService m_service;

	@Before
	public void setUp() throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		m_app = RuntimeEnvironment.getApplication();
		StartMain.addSongs(m_app, m_folder.getRoot());
		// Only onCreate runs here; onStartCommand runs only when the test calls it, as the next
		// button check does.
		m_mediaService = Robolectric.buildService(MediaService.class).create().get();
		m_service = IMediaService.Stub.asInterface(m_mediaService.onBind(new Intent()));
		// Any bindService from the app for MediaService now gets this same binder, so m_service
		// sees the state that the screens and the widget change.
		shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, MediaService.class), m_service.asBinder());
	}

	private void idle()
	{
		// Moves the main looper's clock 100 ms on, running the tasks that fall due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static int background(View view)
	{
		// Any background other than a ColorDrawable makes this throw ClassCastException.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void theWidgetSettingsColourTheHomeScreenWidget() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		// the widget on the home screen shows the song that plays, on the default colour
		ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(m_app));
		int widgetId = home.createWidget(RemixWidgetProvider.class, R.layout.appwidget_remix);
		idle();
		View widget = home.getViewFor(widgetId);
		TextView song = (TextView) widget.findViewById(R.id.tvWidgetSong);
		assertEquals(m_service.getTrackName() + " - " + m_service.getArtistName(), song.getText().toString());
		// The same utility computes the expected default, so the check holds whatever formula it
		// uses.
		assertEquals(Utilities.createColorWithOpacity(0, 77), background(widget.findViewById(R.id.llWidget)));
		assertEquals(0xFFFFFFFF, song.getCurrentTextColor());

		// the widget's settings, from the colour settings menu
		main.findViewById(R.id.rlColorSettings).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = popup.getMenu().findItem(R.id.widget);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The configuration screen is built from the intent the main screen started, since
		// starting is only recorded.
		WidgetConfigRBFActivity config = Robolectric.buildActivity(WidgetConfigRBFActivity.class, intent).setup().get();
		idle();

		// half opaque, the picker's top right corner (red at its fullest), dark text
		((SeekBar) config.findViewById(R.id.config_widget_opacity_percentage)).setProgress(50);
		config.findViewById(R.id.config_widget_color_container).performClick();
		idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		View satVal = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		long now = SystemClock.uptimeMillis();
		// x = the view's width and y = 0 hit the picker's top right corner.
		satVal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, satVal.getMeasuredWidth(), 0, 0));
		satVal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, satVal.getMeasuredWidth(), 0, 0));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		config.findViewById(R.id.config_enable_widget_dark_text_controls).performClick();
		idle();

		// Fetched again, so the checks read the widget as drawn after the settings changed.
		widget = home.getViewFor(widgetId);
		song = (TextView) widget.findViewById(R.id.tvWidgetSong);
		// Opacity 50 on the bar gives alpha 0x80 over the picked 0xFF0000.
		assertEquals(0x80FF0000, background(widget.findViewById(R.id.llWidget)));
		assertEquals(0xFF202020, song.getCurrentTextColor());
		assertEquals(m_service.getTrackName() + " - " + m_service.getArtistName(), song.getText().toString());

		// its next button: the service, started with the command, plays the next song, which the widget shows
		long[] queue = m_service.getQueue();
		shadowOf(m_app).clearStartedServices();	// the screen's own start of the service
		widget.findViewById(R.id.ibWidgetNext).performClick();
		// The only start recorded since the clear is the next button's; it goes to onStartCommand
		// with flags 0 and start id 1.
		Intent command = shadowOf(m_app).getNextStartedService();
		m_mediaService.onStartCommand(command, 0, 1);
		idle();
		// queue was read before the press, so its second entry is the song the command must move
		// to.
		assertEquals(queue[1], m_service.getAudioId());
		assertEquals(m_service.getTrackName() + " - " + m_service.getArtistName(), ((TextView) home.getViewFor(widgetId).findViewById(R.id.tvWidgetSong)).getText().toString());
	}
}
