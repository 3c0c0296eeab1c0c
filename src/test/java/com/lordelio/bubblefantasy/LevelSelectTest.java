/*
 * Robolectric tests of the level grid: each test starts the app host, builds LevelSelectActivity
 * and reads cells and clicks through the grid's adapter. A cell shows the level number alone when
 * open and adds a "locked" or "best" line below it. Tapping an open level starts the game with the
 * number in the "CurrentLevel" extra, and a locked one starts nothing and shows a toast. State is
 * seeded through StartPageTest's "settings" preferences. The last test plays level one to its end
 * and checks the grid after the screen resumes.
 */
package com.lordelio.bubblefantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {
  private ActivityController<LevelSelectActivity> controller;
  private GridView grid;

  @Before
  public void open() {
    AppHost.start();
    controller = Robolectric.buildActivity(LevelSelectActivity.class).setup();
    grid = controller.get().findViewById(R.id.level_grid);
  }

  /**
   * Renders one cell with no recycled view and reads its text, so every cell view must be a
   * TextView. Positions are zero-based, so level n is position n - 1.
   */
  private String cell(int position) {
    return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
  }

  /** Taps a level; returns the game screen that it starts, or null. */
  private Intent tap(int level) {
    // Position and id are both level - 1. getNextStartedActivity removes the intent it returns, so
    // each tap sees only its own start, or null when nothing started.
    grid.performItemClick(null, level - 1, level - 1);
    return shadowOf(controller.get()).getNextStartedActivity();
  }

  @Test
  public void aFirstRunShowsLevelOneOpenAndTheRestLocked() {
    // 300 levels, so position 299 is level 300.
    assertEquals(300, grid.getAdapter().getCount());
    assertEquals("1", cell(0));
    assertEquals("2\nlocked", cell(1));
    assertEquals("300\nlocked", cell(299));
    assertEquals(1, tap(1).getIntExtra("CurrentLevel", 0));
    // Level 3 is locked on a first run, so the tap starts no activity and the toast is the only
    // effect.
    assertNull(tap(3));
    assertEquals(controller.get().getString(R.string.cannot_enter_level), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void itScrollsToTheLastUnlockedLevel() {
    // The flag is committed before a fresh activity is built, so that the grid reads it when it is
    // created.
    StartPageTest.settings().edit().putBoolean("UnLockedFlagLevel100", true).commit();
    // A phone's screen is touched, so its windows are in touch mode.
    ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
    // A second activity replaces the grid from the @Before step. Position 99 is level 100, and it
    // must lie inside the visible range after layout.
    grid = Robolectric.buildActivity(LevelSelectActivity.class).setup().get().findViewById(R.id.level_grid);
    assertTrue(grid.getFirstVisiblePosition() <= 99 && 99 <= grid.getLastVisiblePosition());
  }

  @Test
  public void aLevelWonInTheGameShowsTheNextOpenOnReturn() {
    // The intent from the tap builds the game, so the game receives CurrentLevel 1.
    Intent intent = tap(1);
    // Paused as if covered by the game, so that resume() at the end makes the grid show the new
    // state.
    controller.pause();
    ActivityController<FrozenBubble> play = Robolectric.buildActivity(FrozenBubble.class, intent);
    // GameTest.board's result is passed to setup() as the saved instance state.
    FrozenBubble game = play.setup(GameTest.board(1, 0, 3, 1, 0, 4, 1)).get();
    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
    // The game thread is stepped by hand, 400 times, rather than left to run on its own.
    for (int i = 0; i < 400; i++) {
      game.gameView.getGameThread().step();
    }
    // Runs the queued main-looper work, so the end-of-level dialog exists before it is read.
    AppHost.idle();
    ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exit_btn).performClick();
    assertTrue(game.isFinishing());
    controller.resume();
    // Level 1 now shows its best score, and level 2 has lost its "locked" line and opens when
    // tapped.
    assertEquals("1\nbest 1", cell(0));
    assertEquals("2", cell(1));
    assertEquals(2, tap(2).getIntExtra("CurrentLevel", 0));
  }
}
