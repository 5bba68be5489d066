package com.velbelor.mprtrial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The tutorial's pages, one TutorialFragment per page image; each image is a drawable found by
 * its name.
 */
public class TutorialFragmentPagerAdapter extends FragmentPagerAdapter {

	private static final String[] m_tutorialDrawableIds = new String[]{"tutorial_page1", "tutorial_page2",
			"tutorial_page3", "tutorial_page4", "tutorial_page5", "tutorial_page6"};

	public TutorialFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return TutorialFragment.newInstance(m_tutorialDrawableIds[position]);
	}

	@Override
	public int getCount() {
		return m_tutorialDrawableIds.length;
	}
}
