/*
 * Opens the help screen, waits until the pager has laid out a page at its scroll position, and
 * compares that page's title and content with the string resources of the first slide and then the
 * fifth.
 */
package com.oblemex.taximailinh.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.oblemex.taximailinh.Harness;
import com.oblemex.taximailinh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help slides. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/** Title and content of the page in view. */
	private static String shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page in view is the child whose left edge equals the pager's scroll offset;
			// until layout, no child matches and the method returns null.
			if (page.getLeft() == pager.getScrollX())
				return ((TextView) page.findViewById(R.id.tv_help_title)).getText() + "|"
						+ ((TextView) page.findViewById(R.id.tv_help_content)).getText();
		}
		return null;
	}

	@Test
	public void firstAndLastPagesShowTheirTexts() {
		Harness.start();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		ViewPager pager = help.findViewById(R.id.pager_help);
		Harness.idleUntil(() -> shown(pager) != null);
		assertEquals(help.getText(R.string.help_title_1) + "|" + help.getText(R.string.help_content_1), shown(pager));

		// Robolectric draws no frames, so a smooth scroll would never end.
		pager.setCurrentItem(4, false);
		// A scroll offset above zero shows the jump to index 4 has been laid out.
		Harness.idleUntil(() -> pager.getScrollX() > 0);
		assertEquals(help.getText(R.string.help_title_5) + "|" + help.getText(R.string.help_content_5), shown(pager));
	}
}
