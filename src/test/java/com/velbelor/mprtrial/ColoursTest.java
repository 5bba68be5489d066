/*
 * Robolectric tests of the colour menu. Each test starts the service and the now playing screen
 * through SettingsTestSupport and chooses a colour menu item. It then checks the saved
 * preferences, the application's colour or wallpaper, and the backgrounds the views end up with. A
 * colour is chosen with touches on the picker dialog's saturation and brightness square. A
 * wallpaper is chosen by answering the screen's pick intent with a prepared file. Items that
 * restart the screen are followed by started, and the checks go to the activity it returns.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.SettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.graphics.Palette;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class ColoursTest
{
	// Throws ClassCastException unless the view's background is a ColorDrawable, so it fits only
	// views painted with a plain colour.
	private static int background(Activity screen, int id)
	{
		return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
	}

	// One event at a point relative to the view; a press needs a down and an up, sent as separate
	// calls.
	private static void touch(View view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void thePickedColourColoursTheScreenAndItsMenus() throws Exception
	{
		startService(60000);
		MainActivity main = main();
		MusicPlayerRemix app = (MusicPlayerRemix) app();
		assertTrue(chooseColourMenuItem(main, R.id.pick_background_color));
		idle();
		// the picker starts at the screen's colour; its top right corner is that hue at its fullest
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		float[] hsv = new float[3];
		// The old-colour swatch shows the colour the picker opened with; its hue is kept in
		// hsv[0].
		Color.colorToHSV(((ColorDrawable) picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_oldColor).getBackground()).getColor(), hsv);
		// Full saturation and brightness at that hue. For example, hue 0 gives 0xFFFF0000.
		int picked = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
		View satVal = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// x at the measured width and y at 0 is the square's top right corner, where saturation
		// and brightness are highest.
		touch(satVal, MotionEvent.ACTION_DOWN, satVal.getMeasuredWidth(), 0);
		touch(satVal, MotionEvent.ACTION_UP, satVal.getMeasuredWidth(), 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(picked, prefs().getInt("backgroundColor", 0));
		assertEquals(picked, app.getBackgroundColor());
		assertEquals(app.calculateMenuBackgroundColor(picked), background(main, R.id.fl_main_menu_content));
		assertEquals(app.calculateMenuBackgroundColor(picked), background(main, R.id.fl_quick_menu_content));
		// the now playing bar's buttons take the colour, clear
		assertEquals(picked & 0x00FFFFFF, background(main, R.id.rlPlayPauseContainer));
		assertEquals(picked & 0x00FFFFFF, background(main, R.id.rlNext));
	}

	@Test
	public void aSavedColourComesBackWithTheScreenAndTheDefaultsRestoreIt() throws Exception
	{
		// Album-art matching is off so the saved blue is used, not a colour taken from art.
		prefs().edit().putBoolean("matchAlbumArtColor", false).putInt("backgroundColor", Color.BLUE).commit();
		startService(60000);
		MainActivity main = main();
		MusicPlayerRemix app = (MusicPlayerRemix) app();
		assertEquals(app.calculateMenuBackgroundColor(Color.BLUE), background(main, R.id.fl_main_menu_content));
		chooseColourMenuItem(main, R.id.restore_default_menu_colors);
		int defaultColour = app.getDefaultAppBackgroundColor();
		// Restoring the defaults writes the default colour back to the preference and colours the
		// menu again from it.
		assertEquals(defaultColour, prefs().getInt("backgroundColor", 0));
		assertEquals(app.calculateMenuBackgroundColor(defaultColour), background(main, R.id.fl_main_menu_content));
	}

	@Test
	public void matchingTheAlbumArtTakesItsVibrantColourOrGreyWithoutArt() throws Exception
	{
		prefs().edit().putBoolean("matchAlbumArtColor", false).commit();
		startService(60000);
		MainActivity main = main();
		MusicPlayerRemix app = (MusicPlayerRemix) app();
		// With no art, matching falls back to the grey 0xff444444.
		app.setCurrentAlbumArt(null);
		chooseColourMenuItem(main, R.id.match_albumart);
		assertTrue(prefs().getBoolean("matchAlbumArtColor", false));
		assertEquals(0xff444444, app.getBackgroundColor());

		Bitmap art = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// One strong red gives Palette a vibrant swatch. The assertNotEquals below shows it
		// differs from the grey fallback, so the later match cannot pass on the fallback alone.
		art.eraseColor(0xFFC02020);
		app.setCurrentAlbumArt(art);
		int vibrant = Palette.from(art).generate().getVibrantColor(0xff444444);
		assertNotEquals(0xff444444, vibrant);
		chooseColourMenuItem(main, R.id.match_albumart);
		// the palette is made on a background thread
		for (int i = 0; i < 500 && app.getBackgroundColor() != vibrant; i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertEquals(vibrant, app.getBackgroundColor());
		assertEquals(vibrant, background(main, R.id.rlRemixContainer));
	}

	@Test
	public void theSystemWallpaperRestartsTheScreenInItsWallpaperTheme() throws Exception
	{
		startService(60000);
		MainActivity main = main();
		// Turning the wallpaper on also turns album-art matching off and finishes the screen so
		// that it starts again in another theme.
		chooseColourMenuItem(main, R.id.use_sys_wallpaper);
		assertTrue(prefs().getBoolean("useSysWallpaper", false));
		assertFalse(prefs().getBoolean("matchAlbumArtColor", true));
		assertTrue(main.isFinishing());
		MainActivity again = started(main);
		assertEquals(R.style.MainTheme_UseWallpaper, (int) shadowOf(again).callGetThemeResId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps: a recycled one cannot be cropped
	public void aPickedPictureBecomesTheWallpaperUntilTheDefaultIsRestored() throws Exception
	{
		// the first start shows the default wallpaper; a live drawable of it keeps the resources' bitmap cached
		prefs().edit().putBoolean("matchAlbumArtColor", false).commit();
		BitmapDrawable byDefault = (BitmapDrawable) app().getResources().getDrawable(R.drawable.default_wallpaper);
		startService(60000);
		MainActivity main = main();
		MusicPlayerRemix app = (MusicPlayerRemix) app();
		// a gallery that answers the pick
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "gallery.Pick";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
		chooseColourMenuItem(main, R.id.pick_wallpaper);
		// The pick is caught from the shadow rather than launched, so the test can answer it.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File picture = new File(app.getCacheDir(), "picture.png");
		// A 3:2 picture; unless the screen is also 3:2, matching the screen's ratio within 0.02
		// shows it was cropped.
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answers the pick as a gallery would: RESULT_OK with the picture's file URI as the data.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		MainActivity again = started(main);
		assertEquals(Uri.fromFile(picture).toString(), prefs().getString("wallpaperUri", null));
		Bitmap wallpaper = app.getAppWallpaper();
		// cut to the screen's shape
		float screen = (float) again.getResources().getDisplayMetrics().widthPixels / again.getResources().getDisplayMetrics().heightPixels;
		assertEquals(screen, (float) wallpaper.getWidth() / wallpaper.getHeight(), 0.02f);
		// assertSame checks that the background draws the very bitmap object the application
		// holds.
		assertSame(wallpaper, ((BitmapDrawable) again.findViewById(R.id.remix_container).getBackground()).getBitmap());

		chooseColourMenuItem(again, R.id.restore_default_wallpaper);
		// Restoring stores a resource URI ending in /drawable/default_wallpaper in place of the
		// picked file.
		assertTrue(prefs().getString("wallpaperUri", "").endsWith("/drawable/default_wallpaper"));
		Bitmap restored = app.getAppWallpaper();
		// The default picture's pixel at (48, 80) is expected at the centre of the restored
		// wallpaper.
		assertEquals(byDefault.getBitmap().getPixel(48, 80), restored.getPixel(restored.getWidth() / 2, restored.getHeight() / 2));
		assertSame(restored, ((BitmapDrawable) again.findViewById(R.id.remix_container).getBackground()).getBitmap());
	}
}
