/*
 * Robolectric tests drive the puzzle screen through its intent extras, touch events and buttons,
 * then check the tile board, the slot list RamdowList, the progress stored in the "painting"
 * preferences, and the overlays and dialogs it shows. open builds the screen with three rounds,
 * and the helpers send touches, run the main looper's clock and move tiles by turning slot numbers
 * into grid offsets. solve repeatedly drags the tile that belongs in the first wrong slot to that
 * slot, so a test can stop with a chosen number of slots still wrong. Tests call idle after an
 * action so that work posted to the looper runs before they assert.
 */
package com.developer.hellokittyhd;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class JigSawActivityTest {

	/** The puzzle screen as the launcher opens it, with the four extras. */
	static ActivityController<JigSawActivity> open(int level, int curround, int saveround) {
		// The keys match what StartActivity.start puts, but roundcount is fixed at 3, so every
		// round label reads as a fraction of 3.
		Intent intent = new Intent()
				.putExtra("level", level)
				.putExtra("roundcount", 3)
				.putExtra("curround", curround)
				.putExtra("saveround", saveround);
		// Only a controller is returned: each caller picks create() or setup() to choose how far
		// the lifecycle runs.
		return Robolectric.buildActivity(JigSawActivity.class, intent);
	}

	static String text(View parent, int id) {
		return ((TextView)parent.findViewById(id)).getText().toString();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all 0, and the event is sent to the view
		// itself, so x and y are taken in the view's own coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void idle(long ms) {
		// Advances the paused main looper's clock by ms, running anything posted that falls due;
		// idle(0) runs only what is already due.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static View tile(JigSawActivity a, int slot) {
		// A RamdowList value is used as a view id on the board, so this returns the tile that
		// currently sits in that slot.
		return a.findViewById(R.id.imagelistID).findViewById(a.RamdowList.get(slot));
	}

	/** A finger takes the tile in one slot and lets it go over another slot. */
	static void drag(JigSawActivity a, int from, int to) {
		// The board is square: 16 slots give 4 columns, 9 give 3.
		int col = (int)Math.sqrt(a.RamdowList.size());
		View tile = tile(a, from);
		touch(tile, MotionEvent.ACTION_DOWN, 5, 5);
		// The finger is lifted one column and row difference away from the press point; from slot
		// 0 to slot 5 on 4 columns that is (5 + w, 5 + h).
		touch(tile, MotionEvent.ACTION_UP, 5 + (to%col - from%col)*tile.getWidth(), 5 + (to/col - from/col)*tile.getHeight());
		idle(0);
	}

	static int wrong(JigSawActivity a) {
		int count = 0;
		// Slot i holds its own tile when RamdowList.get(i) == i, so 0 means solved.
		for(int i=0;i<a.RamdowList.size();i++){
			if(a.RamdowList.get(i) != i){
				count++;
			}
		}
		return count;
	}

	/** Every tile view stands where the slot list puts it. */
	static boolean placed(JigSawActivity a) {
		int col = (int)Math.sqrt(a.RamdowList.size());
		for(int i=0;i<a.RamdowList.size();i++){
			View tile = tile(a, i);
			// Slot i sits at column i%col and row i/col; on 4 columns slot 5 should be at (w, h).
			if(tile.getLeft() != i%col*tile.getWidth() || tile.getTop() != i/col*tile.getHeight()){
				return false;
			}
		}
		return true;
	}

	/** Drags tiles home until no more than `left` slots are wrong. */
	static void solve(JigSawActivity a, int left) {
		// Every slot below i already holds its own tile, so tile i lies at a later slot; given the
		// swap that dragSwapsTilesOrPutsOneBack checks, each drag puts tile i home and i never has
		// to be revisited. With left = 2 it stops one swap short of solved.
		for(int i=0;wrong(a) > left;i++){
			if(a.RamdowList.get(i) != i){
				drag(a, a.RamdowList.indexOf(i), i);
			}
		}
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
		// Level 2 gives a 4 by 4 board whose tile ids are 0 to 15, each exactly once.
		assertEquals(16, board.getChildCount());
		assertEquals(16, ids.size());
		for(int i=0;i<16;i++){
			assertEquals(true, ids.contains(i));
		}
		// The label is the current round over roundcount: curround 2 of 3.
		assertEquals("2/3", text(a.getWindow().getDecorView(), R.id.round));
		assertEquals("00:00:00", text(a.getWindow().getDecorView(), R.id.time));
		// The hint button starts on help3; hintsSendTilesHomeAndCanWin sees help2 after one hint.
		assertEquals(a.getResources().getDrawable(R.drawable.help3).getConstantState(), a.findViewById(R.id.helpbut).getBackground().getConstantState());
		assertTrue(((LinearLayout)a.findViewById(R.id.adcontrol)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void dragSwapsTilesOrPutsOneBack() {
		JigSawActivity a = open(1, 1, 1).setup().get();
		// Both views are taken before the drag, because tile(a, slot) reads RamdowList and would
		// return other views afterwards.
		View first = tile(a, 0), second = tile(a, 1);
		drag(a, 0, 1);
		// Dropping slot 0 onto slot 1 swaps the two ids in RamdowList, moves both views and counts
		// one step.
		assertEquals(second.getId(), (int)a.RamdowList.get(0));
		assertEquals(first.getId(), (int)a.RamdowList.get(1));
		assertTrue(placed(a));
		assertEquals(1, a.stepcount);

		// Moved a little and let go over its own place: it goes back.
		touch(second, MotionEvent.ACTION_DOWN, 5, 5);
		// The finger ends where it pressed, so no slot changes and stepcount stays 1.
		touch(second, MotionEvent.ACTION_MOVE, 30, 20);
		touch(second, MotionEvent.ACTION_UP, 5, 5);
		idle(0);
		assertEquals(0, second.getLeft());
		assertEquals(0, second.getTop());
		assertEquals(second.getId(), (int)a.RamdowList.get(0));
		assertEquals(1, a.stepcount);
	}

	@Test
	public void winShowsOverlayThenNextRound() {
		JigSawActivity a = open(1, 1, 1).setup().get();
		solve(a, 0);
		// Winning is expected to null timer, vibrate with the pattern 100, 300 and store
		// saveround1 as 2, which opens round 2.
		assertNull(a.timer);
		assertArrayEquals(new long[]{100, 300}, shadowOf((Vibrator)a.getSystemService(Activity.VIBRATOR_SERVICE)).getPattern());
		assertEquals(2, a.getSharedPreferences("painting", Context.MODE_PRIVATE).getInt("saveround1", 0));
		// The win overlay is posted, not shown at once; it appears after 500 ms of looper time.
		assertNull(a.findViewById(R.id.winermain));

		idle(500);
		View win = a.findViewById(R.id.winermain);
		assertEquals(String.valueOf(a.stepcount), text(win, R.id.steps));
		assertEquals(text(a.getWindow().getDecorView(), R.id.time), text(win, R.id.times));
		assertEquals("1", text(win, R.id.level));
		assertEquals("1/3", text(win, R.id.round));
		// A touch on the overlay closes it and moves on to round 2.
		touch(win, MotionEvent.ACTION_DOWN, 10, 10);
		assertNull(a.findViewById(R.id.winermain));
		assertEquals("2/3", text(a.getWindow().getDecorView(), R.id.round));
	}

	@Test
	public void lastRoundWinAsksToReturn() {
		// Negative must run first: getInt's default of 0 then shows curround1 was never written,
		// while the positive run stores 1 and would leak into a later run.
		for(int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}){
			JigSawActivity a = open(1, 3, 3).setup().get();
			solve(a, 0);
			idle(500);
			touch(a.findViewById(R.id.winermain), MotionEvent.ACTION_DOWN, 10, 10);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Congratulates!", shadowOf(dialog).getTitle().toString());
			dialog.getButton(button).performClick();
			idle(0);
			boolean yes = button == DialogInterface.BUTTON_POSITIVE;
			assertEquals(yes, a.isFinishing());
			assertEquals(yes ? 1 : 0, a.getSharedPreferences("painting", Context.MODE_PRIVATE).getInt("curround1", 0));
		}
	}

	@Test
	public void nextAndPrevKeepToOpenRounds() {
		// curround 1 and saveround 2 leave rounds 1 and 2 open, so next is refused on round 2 and
		// prev on round 1.
		JigSawActivity a = open(1, 1, 2).setup().get();
		View screen = a.getWindow().getDecorView();
		a.findViewById(R.id.prevbut).performClick();
		assertEquals("This is already the First round.", ShadowToast.getTextOfLatestToast());
		assertEquals("1/3", text(screen, R.id.round));
		a.findViewById(R.id.nextbut).performClick();
		assertEquals("2/3", text(screen, R.id.round));
		assertEquals(2, a.getSharedPreferences("painting", Context.MODE_PRIVATE).getInt("curround1", 0));
		a.findViewById(R.id.nextbut).performClick();
		assertEquals("You haven't passed this round, Please try it after pass this round.", ShadowToast.getTextOfLatestToast());
		assertEquals("2/3", text(screen, R.id.round));
		a.findViewById(R.id.prevbut).performClick();
		assertEquals("1/3", text(screen, R.id.round));

		// At round 3 of 3, next is refused because there is no later round.
		a = open(1, 3, 3).setup().get();
		a.findViewById(R.id.nextbut).performClick();
		assertEquals("This is already the Last round.", ShadowToast.getTextOfLatestToast());
		assertEquals("3/3", text(a.getWindow().getDecorView(), R.id.round));
	}

	@Test
	public void hintsSendTilesHomeAndCanWin() {
		JigSawActivity a = open(2, 1, 1).setup().get();
		View help = a.findViewById(R.id.helpbut);
		int before = wrong(a);
		// One hint is expected to swap the button image to help2 and, after 1000 ms, put some tile
		// home with every view still in its slot.
		help.performClick();
		assertEquals(a.getResources().getDrawable(R.drawable.help2).getConstantState(), help.getBackground().getConstantState());
		idle(1000);
		assertTrue(wrong(a) < before);
		assertTrue(placed(a));
		help.performClick();
		idle(1000);
		help.performClick();
		idle(1000);
		// After three hints, a fourth changes nothing on the board.
		before = wrong(a);
		help.performClick();
		idle(1000);
		assertEquals(before, wrong(a));

		a = open(1, 1, 1).setup().get();
		// Two wrong slots are one swapped pair, so one hint finishes the puzzle and the win
		// overlay follows 500 ms later.
		solve(a, 2);
		a.findViewById(R.id.helpbut).performClick();
		idle(1000);
		assertEquals(0, wrong(a));
		assertEquals(0, a.isgoing);
		idle(500);
		assertNotNull(a.findViewById(R.id.winermain));
	}

	@Test
	public void reviewShowsPictureThreeTimes() {
		JigSawActivity a = open(1, 2, 2).setup().get();
		for(int look=0;look<3;look++){
			a.findViewById(R.id.review).performClick();
			View review = a.findViewById(R.id.reviewimagemain);
			ImageView picture = (ImageView)review.findViewById(R.id.reviewimage);
			// sameAs compares the pixels of the level 1 round 2 picture with the bitmap shown.
			assertTrue(BitmapFactory.decodeResource(a.getResources(), R.drawable.level1_2).sameAs(((BitmapDrawable)picture.getDrawable()).getBitmap()));
			drag(a, 0, 1);
			// A drag while the picture is up counts no step.
			assertEquals(0, a.stepcount);
			touch(review, MotionEvent.ACTION_DOWN, 10, 10);
			assertNull(a.findViewById(R.id.reviewimagemain));
		}
		a.findViewById(R.id.review).performClick();
		// A fourth look is refused with a toast and no picture opens.
		assertEquals("You can only browse for 3 times.", ShadowToast.getTextOfLatestToast());
		assertNull(a.findViewById(R.id.reviewimagemain));
	}

	@Test
	public void clockTicksUntilReturn() throws InterruptedException {
		JigSawActivity a = open(1, 1, 1).setup().get();
		// The wait is real time, and idle(0) then runs what the clock has posted to the looper.
		Thread.sleep(1500);
		idle(0);
		assertTrue(a.timecount >= 1);
		assertEquals(a.oprationtime(a.timecount), text(a.getWindow().getDecorView(), R.id.time));
		// 3725 seconds is 1 hour (3600), 2 minutes (120) and 5 seconds.
		assertEquals("01:02:05", a.oprationtime(3725));
		a.findViewById(R.id.button_return).performClick();
		assertTrue(a.isFinishing());
		assertNull(a.timer);

		// Left with the back key: the clock stops with the screen.
		ActivityController<JigSawActivity> c = open(1, 1, 1).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		idle(0);
		// The count is read after destroy, and after another real second and a half it must not
		// have changed.
		int count = c.get().timecount;
		Thread.sleep(1500);
		idle(0);
		assertEquals(count, c.get().timecount);
	}

	@Test
	public void coverOnTallScreenAndStopEndsVibration() {
		LinearLayout space = (LinearLayout)open(1, 1, 1).setup().get().findViewById(R.id.exspace);
		// On the default screen the space above the board is at most 80 high and empty.
		assertTrue(space.getHeight() <= 80);
		assertEquals(0, space.getChildCount());

		// An 800dp tall screen makes the space grow past 80 and hold the topcover picture.
		RuntimeEnvironment.setQualifiers("h800dp");
		ActivityController<JigSawActivity> c = open(1, 1, 1).setup();
		JigSawActivity a = c.get();
		space = (LinearLayout)a.findViewById(R.id.exspace);
		assertTrue(space.getHeight() > 80);
		assertEquals(a.getResources().getDrawable(R.drawable.topcover).getConstantState(), ((ImageView)space.getChildAt(0)).getDrawable().getConstantState());
		solve(a, 0);
		Vibrator vibrator = (Vibrator)a.getSystemService(Activity.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// A win starts vibrating, and pause and stop must end it.
		c.pause().stop();
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
