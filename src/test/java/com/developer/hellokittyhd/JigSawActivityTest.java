package com.developer.hellokittyhd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class JigSawActivityTest {

	/** The puzzle screen as the launcher opens it, with the four extras. */
	static ActivityController<JigSawActivity> open(int level, int curround, int saveround) {
		Intent intent = new Intent()
				.putExtra("level", level)
				.putExtra("roundcount", 3)
				.putExtra("curround", curround)
				.putExtra("saveround", saveround);
		return Robolectric.buildActivity(JigSawActivity.class, intent);
	}

	@Test
	public void buildsShuffledBoard() {
		// Created only: the clock's first tick can't reach the screen before the looper runs.
		JigSawActivity a = open(2, 2, 2).create().get();
		RelativeLayout board = (RelativeLayout)a.findViewById(R.id.imagelistID);
		HashSet<Integer> ids = new HashSet<Integer>();
		for(int i=0;i<board.getChildCount();i++){
			ids.add(board.getChildAt(i).getId());
		}
		assertEquals(16, board.getChildCount());
		assertEquals(16, ids.size());
		for(int i=0;i<16;i++){
			assertEquals(true, ids.contains(i));
		}
		assertEquals("2/3", ((TextView)a.findViewById(R.id.round)).getText().toString());
		assertEquals("00:00:00", ((TextView)a.findViewById(R.id.time)).getText().toString());
	}
}
