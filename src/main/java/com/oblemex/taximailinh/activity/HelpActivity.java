/*
 * Shows the help as a swipeable pager of five HelpSlideFragment pages; onCreate attaches an
 * adapter that builds each page when the pager asks for it and tells the page its number through
 * the fragment's arguments.
 */
package com.oblemex.taximailinh.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.oblemex.taximailinh.R;

/**
 * Help slides: five HelpSlideFragment pages in a ViewPager.
 */
public class HelpActivity extends FragmentActivity {
	/**
	 * The page count the adapter reports, so the pager only asks getItem for positions 0 to 4.
	 */
	private static final int NUM_PAGES = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager_help);
		pager.setAdapter(new HelpPagerAdapter(getSupportFragmentManager()));
	}
	
	private class HelpPagerAdapter extends FragmentStatePagerAdapter {
		public HelpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages are numbered from 1.
			Bundle bundle = new Bundle();
			// The pager position is shifted by one, so position 0 becomes HELP_PAGE 1 and the last
			// of the five pages gets 5.
			bundle.putInt("HELP_PAGE", position + 1);
			HelpSlideFragment fragment = new HelpSlideFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
}
