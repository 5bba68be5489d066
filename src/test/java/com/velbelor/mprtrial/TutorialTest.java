/*
 * Opens the tutorial from row 3 of the help list and walks its pager to the last page, first by a
 * swipe and then by taps on the page indicator. It checks that reaching the end, or confirming the
 * skip dialog, records the tutorial as seen in the app's displayTutorial preference. Swipes and
 * taps are built from raw touch events, and settle lets the pager's scroll finish between them.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class TutorialTest
{
	private static TutorialFragmentActivity openTutorial()
	{
		HelpRBFActivity help = HelpTestSupport.openHelp();
		// The help row's click yields the intent the tutorial screen is built from.
		return Robolectric.buildActivity(TutorialFragmentActivity.class, HelpTestSupport.clickRow(help, HelpListFragment.class, 3)).setup().get();
	}

	/** Lets a page scroll run out: time passes and the window draws, as frames do. */
	private static void settle(TutorialFragmentActivity tutorial)
	{
		View decor = tutorial.getWindow().getDecorView();
		// A ViewPager moves its scroll along while it draws, so idling alone could leave a page
		// half turned; each of the two rounds gives a second of time, then a draw.
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	private static void touch(View v, float fromX, float toX)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
		// Ten moves 10 ms apart carry the finger in equal tenths from fromX to toX, and the up
		// comes at 110 ms. Equal ends make a tap, and every event sits at y = 5.
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, 5, 0));
	}

	@Test
	public void thePagesSwipeWithTheIndicatorFollowingToTheLastPage()
	{
		TutorialFragmentActivity tutorial = openTutorial();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialPager);
		assertNotNull(((ImageView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getDrawable());

		// Going from 20 px short of the right edge to 20 px in from the left is a leftward swipe,
		// which turns to page 1.
		touch(pager, pager.getWidth() - 20, 20);
		settle(tutorial);
		assertEquals(1, pager.getCurrentItem());
		// a tap on the indicator's right side turns to the page after the one it shows
		View indicator = tutorial.findViewById(R.id.indicator);
		// One tap each for pages 2 to 5, so page 5 is the page checked as the last.
		for (int page = 2; page <= 5; page++) {
			touch(indicator, indicator.getWidth() - 5, indicator.getWidth() - 5);
			settle(tutorial);
			assertEquals(page, pager.getCurrentItem());
		}
		// the last page: no skip button, the tutorial counts as seen
		assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.btnSkipTutorial).getVisibility());
		assertFalse(((MusicPlayerRemix) tutorial.getApplication()).m_prefs.getBoolean("displayTutorial", true));
	}

	@Test
	public void skippingAsksFirstThenCountsTheTutorialAsSeen()
	{
		TutorialFragmentActivity tutorial = openTutorial();
		tutorial.findViewById(R.id.btnSkipTutorial).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The skip only asks at first, so the screen stays open until the positive button is
		// pressed.
		assertFalse(tutorial.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper runs so that any work the click posted is done before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tutorial.isFinishing());
		assertFalse(((MusicPlayerRemix) tutorial.getApplication()).m_prefs.getBoolean("displayTutorial", true));
	}
}
