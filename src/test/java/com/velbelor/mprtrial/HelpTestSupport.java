package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The way in for the help, tutorial and about tests: the now playing screen, its side menu's Help
 * button, and the rows of the help screen's two lists.
 */
final class HelpTestSupport
{
	/** MainActivity with the playback service bound; its Help button clicked; the screen that opened. */
	static HelpRBFActivity openHelp()
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), service.onBind(new Intent()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.rlHelp).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HelpRBFActivity.class.getName(), intent.getComponent().getClassName());
		HelpRBFActivity help = Robolectric.buildActivity(HelpRBFActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return help;
	}

	/** The list of the help screen's tab that shows the given fragment. */
	static ListView list(HelpRBFActivity help, Class<? extends ListFragment> fragmentClass)
	{
		for (Fragment f : help.getSupportFragmentManager().getFragments())
			if (fragmentClass.isInstance(f))
				return ((ListFragment) f).getListView();
		throw new AssertionError(fragmentClass.getSimpleName() + " not shown");
	}

	/** Clicks a row of one of the help screen's lists; the activity it started, or null. */
	static Intent clickRow(HelpRBFActivity help, Class<? extends ListFragment> fragmentClass, int position)
	{
		ListView lv = list(help, fragmentClass);
		lv.performItemClick(lv.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(help).getNextStartedActivity();
	}

	/** Installs an outside app that takes the given action (on http/https links, or of the given type). */
	static void addHandler(String action, String mimeType) throws Exception
	{
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (mimeType != null) {
			filter.addDataType(mimeType);
		} else {
			filter.addDataScheme("http");
			filter.addDataScheme("https");
		}
		ComponentName handler = new ComponentName("org.example.handler", "Handler" + action + mimeType);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(handler);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(handler, filter);
	}
}
