/*
 * Follows the round list: the puzzle's list button must start choose for a result with request
 * code 100 and four extras, and the test builds choose from that same intent, checks its labels
 * and locking, then hands its result codes back to the puzzle screen.
 */
package com.developer.hellokittyhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class chooseTest {

	@Test
	public void listButtonPicksOpenRound() {
		JigSawActivity a = JigSawActivityTest.open(1, 1, 2).setup().get();
		a.findViewById(R.id.listround).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(choose.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(100, asked.requestCode);
		Bundle extras = asked.intent.getExtras();
		assertEquals(3, extras.getInt("imagecount"));
		assertEquals(1, extras.getInt("curimageindex"));
		assertEquals(1, extras.getInt("curlevel"));
		assertEquals(2, extras.getInt("saveindex"));

		choose pick = Robolectric.buildActivity(choose.class, asked.intent).setup().get();
		ListView rounds = (ListView)pick.findViewById(R.id.roundlist);
		// Labels are round over count, with "  (playing)" on the current round and "  (locked)"
		// above saveindex; round 2 has no mark.
		assertEquals("1/3  (playing)", rounds.getAdapter().getItem(0));
		assertEquals("3/3  (locked)", rounds.getAdapter().getItem(2));
		// Position 2 is round 3, above saveindex 2, so choose shows a toast, stays open and sets
		// no result code.
		rounds.performItemClick(rounds.getChildAt(2), 2, 2);
		assertFalse(pick.isFinishing());
		assertEquals(0, shadowOf(pick).getResultCode());
		assertEquals("This round is locked.", ShadowToast.getTextOfLatestToast());
		// Back leaves with 0, which the puzzle screen drops.
		shadowOf(a).receiveResult(asked.intent, 0, null);
		assertEquals("1/3", JigSawActivityTest.text(a.getWindow().getDecorView(), R.id.round));
		// Position 1 is round 2, which is open, so choose returns 2 as its result code and
		// finishes.
		rounds.performItemClick(rounds.getChildAt(1), 1, 1);
		assertTrue(pick.isFinishing());
		assertEquals(2, shadowOf(pick).getResultCode());

		// The result code itself is the round, so the puzzle jumps to 2/3 and stores curround1 as
		// 2.
		shadowOf(a).receiveResult(asked.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("2/3", JigSawActivityTest.text(a.getWindow().getDecorView(), R.id.round));
		assertEquals(2, a.getSharedPreferences("painting", Context.MODE_PRIVATE).getInt("curround1", 0));
	}
}
