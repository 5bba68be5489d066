package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class AboutTest
{
	@Test
	public void aboutShowsTheVersionAndOpensItsLinks() throws Exception
	{
		HelpRBFActivity help = HelpTestSupport.openHelp();
		AboutRBFActivity about = Robolectric.buildActivity(AboutRBFActivity.class, HelpTestSupport.clickRow(help, HelpListFragment.class, 7)).setup().get();
		// The expected text is read from the package manager, so this holds for whatever version
		// name the build carries.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals(about.getString(R.string.settings_version) + " " + version, ((TextView) about.findViewById(R.id.tvAboutVersion)).getText().toString());
		assertEquals(about.getString(R.string.copyrightRB) + " " + Calendar.getInstance().get(Calendar.YEAR), ((TextView) about.findViewById(R.id.tvCopyright)).getText().toString());

		// no browser: the link says so
		about.findViewById(R.id.tvLibrary0).performClick();
		assertNull(shadowOf(about).getNextStartedActivity());
		assertEquals(about.getString(R.string.status_ERROR4), ShadowToast.getTextOfLatestToast());

		HelpTestSupport.addHandler(Intent.ACTION_VIEW, null);
		int[] links = {R.id.tvLibrary0, R.id.tvLibrary1, R.id.tvLibrary2, R.id.tvLibrary3, R.id.tvLibrary4, R.id.tvLibrary5, R.id.tvLibrary6, R.id.tvLibrary7};
		// each link opens the address it shows
		for (int id : links) {
			TextView link = (TextView) about.findViewById(id);
			link.performClick();
			Intent intent = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			// The intent's data must equal the link's visible text, so a link that opens an
			// address other than the one it shows fails.
			assertEquals(link.getText().toString(), intent.getDataString());
		}
	}
}
