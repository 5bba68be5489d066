/*
 * Robolectric tests of the help screen, opened through HelpTestSupport from the now playing
 * screen's Help button. They check the two tab bars and the activity each row starts, and that the
 * FAQ lists questions whose clicks show the matching answers. They also check the trial's
 * full-version row and its store link, and the support rows' links and email addresses. Outside
 * apps are installed with HelpTestSupport.addHandler before any row needs one. Until then no
 * activity takes a web link, and the forum row shows a toast and starts nothing.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class HelpTest
{
	@Test
	public void theHelpRowsOpenTheFaqsAndTheTips()
	{
		HelpRBFActivity help = HelpTestSupport.openHelp();
		// the screen's own two tabs; the quick menu keeps its three
		assertEquals(2, ((TabHost) help.findViewById(R.id.detailstabhost)).getTabWidget().getTabCount());
		assertEquals(3, ((TabHost) help.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
		// clickRow returns the intent of the next started activity, so row 4 must start the remix
		// tips screen directly.
		assertEquals(RemixTipsRBFActivity.class.getName(), HelpTestSupport.clickRow(help, HelpListFragment.class, 4).getComponent().getClassName());

		Intent intent = HelpTestSupport.clickRow(help, HelpListFragment.class, 2);
		// The FAQ screen is built from the intent the row produced, so it gets whatever that
		// intent carries.
		FaqsRBFActivity faqs = Robolectric.buildActivity(FaqsRBFActivity.class, intent).setup().get();
		ListView lvFaqs = (ListView) faqs.findViewById(R.id.lvFaqs);
		// The list follows the order of the faq_questions array, so position 1 is its second
		// entry.
		assertEquals(Arrays.asList(faqs.getResources().getStringArray(R.array.faq_questions)).get(1), lvFaqs.getItemAtPosition(1));
		// a question's click shows its answer
		lvFaqs.performItemClick(lvFaqs.getChildAt(1), 1, 1);
		// The answer comes from faq_answers at the same index, so the two arrays are paired by
		// position.
		assertEquals(faqs.getResources().getStringArray(R.array.faq_answers)[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void theTrialShowsTheFullVersionRowWhichOpensItsStorePage() throws Exception
	{
		HelpRBFActivity help = HelpTestSupport.openHelp();
		// This activity takes VIEW intents on http and https links, so the store row's intent can
		// be started.
		HelpTestSupport.addHandler(Intent.ACTION_VIEW, null);
		ListView rows = HelpTestSupport.list(help, HelpListFragment.class);
		// Rows are maps keyed by the row layout's view names; row 6 holds the full-version label.
		assertEquals(help.getString(R.string.help_get_full_version), ((Map<?, ?>) rows.getItemAtPosition(6)).get("txtHelpItem"));
		Intent store = HelpTestSupport.clickRow(help, HelpListFragment.class, 6);
		// The link is the store URL resource followed by the full version's package name.
		assertEquals(help.getString(R.string.play_store_url) + "com.velbelor.musicplayerremix", store.getDataString());
	}

	@Test
	public void theSupportRowsDoWhatTheirLabelsSay() throws Exception
	{
		HelpRBFActivity help = HelpTestSupport.openHelp();
		((TabHost) help.findViewById(R.id.detailstabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// no browser: the forum row says so
		assertNull(HelpTestSupport.clickRow(help, SupportListFragment.class, 3));
		assertEquals(help.getString(R.string.web_access_error), ShadowToast.getTextOfLatestToast());

		// The SEND handler declares the "plain/text" type, so the support and feedback email rows
		// find an app.
		HelpTestSupport.addHandler(Intent.ACTION_VIEW, null);
		HelpTestSupport.addHandler(Intent.ACTION_SEND, "plain/text");
		// Each pair holds a lowercase piece of the row's label and a piece of where the click
		// goes; both are matched with contains.
		String[][] rows = {{"app on twitter", "twitter.com/exampleapp"}, {"developer on twitter", "twitter.com/exampledev"},
				{"videos", "exampledevsoft"}, {"forum", "forums.androidcentral.com"}, {"support", "support@"}, {"feedback", "feedback@"}};
		ListView lv = HelpTestSupport.list(help, SupportListFragment.class);
		// The loop index is both the list position and the table row, so the table must follow the
		// list's order.
		for (int i = 0; i < rows.length; i++) {
			String label = (String) ((Map<?, ?>) lv.getItemAtPosition(i)).get("txtSupportItem");
			assertTrue(label, label.toLowerCase().contains(rows[i][0]));
			Intent intent = HelpTestSupport.clickRow(help, SupportListFragment.class, i);
			// Joining the data string, the "query" extra and the EMAIL extra lets one contains
			// check cover links, searches and emails. Missing parts appear as the text "null" and
			// do not affect the match.
			String target = intent.getDataString() + intent.getStringExtra("query") + Arrays.toString(intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertTrue(label + ": " + target, target.contains(rows[i][1]));
		}
	}
}
