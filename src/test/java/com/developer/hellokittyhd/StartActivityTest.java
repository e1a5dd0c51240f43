/*
 * Walks the launcher path: the app's launch intent must name StartActivity, a level button must
 * start JigSawActivity, and that screen, opened with the very intent, must show the round saved
 * for the level.
 */
package com.developer.hellokittyhd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/** Starts the app from its launcher entry, taps a level and opens the screen that it asks for. */
	static JigSawActivity tap(int level) {
		Context context = RuntimeEnvironment.getApplication();
		// The assert ties the manifest's launcher entry to StartActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		Activity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
		// Index level-1 maps levels 1 to 3 onto the three buttons, as StartActivity's loop does.
		start.findViewById(new int[]{R.id.level1, R.id.level2, R.id.level3}[level-1]).performClick();
		Intent puzzle = shadowOf(start).getNextStartedActivity();
		assertEquals(JigSawActivity.class.getName(), puzzle.getComponent().getClassName());
		return Robolectric.buildActivity(JigSawActivity.class, puzzle).setup().get();
	}

	@Test
	public void opensLevelAtSavedRound() {
		// With nothing saved, curround and saveround default to 1.
		JigSawActivity a = tap(2);
		assertEquals("1/3", JigSawActivityTest.text(a.getWindow().getDecorView(), R.id.round));
		assertEquals(16, ((RelativeLayout)a.findViewById(R.id.imagelistID)).getChildCount());

		// Writes the same keys start() reads, so the next tap opens round 2, and next is refused
		// because saveround2 is 2.
		a.getSharedPreferences("painting", Context.MODE_PRIVATE).edit().putInt("curround2", 2).putInt("saveround2", 2).commit();
		a = tap(2);
		assertEquals("2/3", JigSawActivityTest.text(a.getWindow().getDecorView(), R.id.round));
		a.findViewById(R.id.nextbut).performClick();
		assertEquals("You haven't passed this round, Please try it after pass this round.", ShadowToast.getTextOfLatestToast());
		assertEquals("2/3", JigSawActivityTest.text(a.getWindow().getDecorView(), R.id.round));
	}
}
