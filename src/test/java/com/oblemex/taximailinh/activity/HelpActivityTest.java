package com.oblemex.taximailinh.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblemex.taximailinh.Harness;
import com.oblemex.taximailinh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J13: the help slides, page 1 first and page 5 after paging to the end. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/** The title and content texts of the pages the pager holds. */
	private static String shown(ViewPager pager) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			s.append(((TextView) page.findViewById(R.id.tv_help_title)).getText()).append('|')
					.append(((TextView) page.findViewById(R.id.tv_help_content)).getText()).append('\n');
		}
		return s.toString();
	}

	@Test
	public void firstAndLastPagesShowTheirTexts() {
		Harness.start();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewPager pager = help.findViewById(R.id.pager_help);
		String page1 = help.getString(R.string.help_title_1) + "|" + help.getString(R.string.help_content_1);
		String page5 = help.getString(R.string.help_title_5) + "|" + help.getString(R.string.help_content_5);
		Harness.idleUntil(() -> pager.getChildCount() > 0);
		assertTrue(shown(pager), shown(pager).contains(page1));

		pager.setCurrentItem(4);
		Harness.idleUntil(() -> shown(pager).contains(page5));
		assertFalse(shown(pager).contains(page1));
	}
}
