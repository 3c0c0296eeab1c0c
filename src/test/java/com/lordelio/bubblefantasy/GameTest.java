/*
 * Robolectric tests that open the game screen on a chosen board and play it, mostly by calling the
 * game thread's step directly rather than letting its loop run, so each frame happens on the test
 * thread. A saved-state Bundle built by board is handed to the activity as if restored. AppHost
 * carries out the service starts and binds the screens ask for, so the music, sound and settings
 * checks reach a real MusicService. Only win runs the game's own loop, polling until the result
 * message has gone through the main looper.
 */
package com.lordelio.bubblefantasy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics make drawing on a Bitmap real, which pixel needs in order to read colours back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
  private ActivityController<FrozenBubble> controller;
  private FrozenBubble game;
  private GameThread thread;

  @Before
  public void host() {
    AppHost.start();
  }

  /**
   * A saved game of level 1 whose board holds the given cells, each as row, column, colour, and
   * whose two waiting bubbles are of colour current.
   */
  static Bundle board(int current, int... cells) {
    // Cell r, c goes to flat index r * COLS + c, the order saveState uses: 1, 2 lands at 10.
    // levelIndex and shootCount are left out and read back as 0, so the board is level index 0,
    // that is level 1, with no shots.
    int[] flat = new int[GameThread.ROWS * GameThread.COLS];
    for (int i = 0; i < cells.length; i += 3) {
      flat[cells[i] * GameThread.COLS + cells[i + 1]] = cells[i + 2];
    }
    Bundle state = new Bundle();
    state.putIntArray("cells", flat);
    state.putInt("current", current);
    state.putInt("next", current);
    state.putDouble("angle", Math.PI / 2);
    return state;
  }

  /** Opens the game screen at level 1 as the level grid does, on a saved board where one is given. */
  private void open(Bundle state) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrozenBubble.class);
    controller = Robolectric.buildActivity(FrozenBubble.class, intent.putExtra("CurrentLevel", 1));
    // With a bundle, setup passes it as saved instance state; with null, the screen lays out level
    // 1 fresh.
    game = (state == null ? controller.setup() : controller.setup(state)).get();
    thread = game.gameView.getGameThread();
    AppHost.idle();
  }

  /** Lets frames pass, enough for any shot to land, and what they send reach the screen. */
  private void frames(int count) {
    for (int i = 0; i < count; i++) {
      thread.step();
    }
    AppHost.idle();
  }

  private void touch(float x, float y) {
    // Down only aims; up aims again at the same spot and shoots.
    game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    // At the shallowest aim, 0.15 rad, a shot climbs 10 × sin 0.15 ≈ 1.5 per frame, so from 440 to
    // the ceiling check at 32 it needs about 273 frames, well inside 400.
    frames(400);
  }

  private void key(int action, int code) {
    game.dispatchKeyEvent(new KeyEvent(action, code));
  }

  private Bundle saved() {
    Bundle state = new Bundle();
    thread.saveState(state);
    return state;
  }

  private int cell(int row, int col) {
    // Cells are read through saveState, which flattens the board row by row.
    return saved().getIntArray("cells")[row * GameThread.COLS + col];
  }

  private int pixel(int x, int y) {
    Bitmap bitmap = Bitmap.createBitmap(GameThread.WIDTH, GameThread.HEIGHT, Bitmap.Config.ARGB_8888);
    thread.draw(new Canvas(bitmap));
    // The mask drops alpha, so the tests compare only red, green and blue.
    return bitmap.getPixel(x, y) & 0xFFFFFF;
  }

  @Test
  public void aTouchShotSticksItsGroupOfThreeBurstsAndWhatHungFromItFalls() {
    open(board(1, 0, 2, 1, 0, 3, 1, 1, 1, 2, 0, 7, 3));
    touch(GameThread.x(1, 2), GameThread.y(1));
    assertEquals(1, thread.getShootCount());
    // The 1 sticks at 1,2 under 0,2 and 0,3, and those three 1s burst; 1,1 hung only from 0,1 and
    // 0,2, now both empty, so it falls, while 0,7 stays in the ceiling row.
    assertEquals(0, cell(0, 2) + cell(0, 3) + cell(1, 2) + cell(1, 1));
    assertEquals(3, cell(0, 7));
    assertTrue(shadowOf(thread.sounds).wasResourcePlayed(R.raw.shoot));
    assertTrue(shadowOf(thread.sounds).wasResourcePlayed(R.raw.burst));
  }

  @Test
  public void theDpadTurnsTheLauncherWhileHeldAndShootsWithoutBursting() {
    open(board(1, 0, 7, 2));
    key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
    // Five frames at 0.03 each turn the aim to π/2 + 0.15 ≈ 1.72, leaning left.
    frames(5);
    key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
    // These frames show that the aim holds still once the key is up.
    frames(5);
    key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
    frames(400);
    // The shot drifts about −1.5 per frame while it rises about 9.9, so after 42 frames it is at y
    // ≈ 25 and x ≈ 97, nearer cell 0,2 at 112 than cell 0,1 at 80; a lone 1 does not burst.
    assertEquals(1, cell(0, 2));
    assertEquals(2, cell(0, 7));
    assertEquals(1, thread.getShootCount());
  }

  @Test
  public void aShotBouncesOffTheWallAndTheAimStaysShortOfHorizontal() {
    open(board(1, 0, 0, 2));
    // atan2(200, −112) ≈ 2.08 meets the left wall at y 240 after about 23 frames; mirrored there,
    // the shot reaches the ceiling near x 166, closest to cell 0,4 at 176.
    touch(GameThread.LEFT + GameThread.RADIUS, 240);
    assertEquals(1, cell(0, 4));
    // Aiming level with the launcher gives atan2(0, −160) = π, which clamp cuts to π − 0.15, so
    // the shot still climbs, bouncing, and sticks.
    touch(0, GameThread.LAUNCH_Y);
    assertEquals(2, thread.getShootCount());
    int sum = 0;
    for (int cell : saved().getIntArray("cells")) {
      sum += cell;
    }
    // Both shots carry 1, from the bundle's current and next, so the sum of the 2 and two 1s shows
    // that nothing burst.
    assertEquals(2 + 1 + 1, sum);
  }

  /** Level 1 won with one shot, played by the game's own thread once the surface is ready. */
  private AlertDialog win() throws InterruptedException {
    // A straight shot at x 160 comes within 28 of 0,3 and 0,4, at x 144 and 176, once it is below
    // y 55. It sticks in 1,3 under both, and the three 1s burst and empty the board.
    open(board(1, 0, 3, 1, 0, 4, 1));
    // surfaceCreated lets the game's own loop run the frames here instead of step calls.
    game.gameView.surfaceCreated(game.gameView.getHolder());
    key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
    // At most 250 waits of 20 ms, about 5 s, each pumping the main looper so that the win message
    // can set game over.
    for (int i = 0; i < 250 && !game.gameView.isGameOver(); i++) {
      Thread.sleep(20);
      AppHost.idle();
    }
    game.gameView.surfaceDestroyed(game.gameView.getHolder());
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  private static int shown(AlertDialog dialog) {
    ImageView image = dialog.findViewById(R.id.dialog_imageview);
    // The resource the dialog's image was made from tells the success dialog from the fail one.
    return shadowOf(image.getDrawable()).getCreatedFromResId();
  }

  /** The cells of a level's first layout, made by a game view of the given level data. */
  private int[] layout(byte[] data, int offset, int level) {
    // A separate view lays out the level, so the game under test stays untouched; it is released
    // once its state is read.
    GameView view = data == null ? new GameView(game, null) : new GameView(game, data, offset);
    view.setLevel(level);
    Bundle state = new Bundle();
    view.getGameThread().saveState(state);
    view.release();
    return state.getIntArray("cells");
  }

  @Test
  public void clearingTheBoardWinsUnlocksTheNextLevelAndNextStartsIt() throws Exception {
    AlertDialog dialog = win();
    assertTrue(dialog.isShowing());
    assertEquals(R.drawable.success_dialog, shown(dialog));
    assertTrue(StartPageTest.settings().getBoolean("UnLockedFlagLevel2", false));
    assertEquals(1, StartPageTest.settings().getInt("BestShootCount1", 0));
    dialog.findViewById(R.id.next_btn).performClick();
    assertFalse(dialog.isShowing());
    assertFalse(game.gameView.isGameOver());
    // levelIndex counts from 0, so 1 here is level 2, whose cells must match a fresh level 2.
    assertEquals(1, thread.getLevelIndex());
    assertArrayEquals(layout(null, 0, 2), saved().getIntArray("cells"));
  }

  @Test
  public void reachingTheLauncherRowLosesNextIsRefusedAndReplayStartsAgain() {
    // Rows 0 to 11 of column 3 alternate 1 and 2, so no three of one colour touch. A straight shot
    // meets row 11's cell at x 160 when it reaches y 360. The nearest free cell is then 12,3 in
    // the launcher row, and the level is lost.
    int[] chain = new int[3 * (GameThread.ROWS - 1)];
    for (int r = 0; r < GameThread.ROWS - 1; r++) {
      chain[3 * r] = r;
      chain[3 * r + 1] = 3;
      chain[3 * r + 2] = 1 + r % 2;
    }
    // Current 3 brings a colour that cannot make a group of three.
    open(board(3, chain));
    key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
    frames(400);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(R.drawable.fail_dialog, shown(dialog));
    assertFalse(StartPageTest.settings().contains("UnLockedFlagLevel2"));
    dialog.findViewById(R.id.next_btn).performClick();
    // After a loss next only shows a toast, and the dialog stays open.
    assertTrue(dialog.isShowing());
    assertEquals(game.getString(R.string.cannot_enter_level), ShadowToast.getTextOfLatestToast());
    dialog.findViewById(R.id.replay_btn).performClick();
    assertFalse(dialog.isShowing());
    assertFalse(game.gameView.isGameOver());
    assertEquals(0, thread.getShootCount());
    assertArrayEquals(layout(null, 0, 1), saved().getIntArray("cells"));
  }

  @Test
  public void thePauseMenuStopsTheGameAndHintResumeAndRetryGoOn() {
    open(board(1, 0, 0, 2));
    // Read before any hint line is drawn over x 160.
    int ground = pixel(160, 300);
    game.findViewById(R.id.menu_button).performClick();
    Dialog menu = ShadowDialog.getLatestDialog();
    touch(160, 100);
    // While the game is paused the shot is refused.
    assertEquals(0, thread.getShootCount());
    menu.findViewById(R.id.hint_btn).performClick();
    assertFalse(menu.isShowing());
    // The hint traces the straight-up aim in white through y 300, beyond the 40-long launcher
    // line, which ends at y 400.
    assertEquals(0xFFFFFF, pixel(160, 300));
    touch(160, 100);
    // Shooting clears the hint, so the pixel goes back to what it was.
    assertEquals(ground, pixel(160, 300));
    game.findViewById(R.id.menu_button).performClick();
    menu = ShadowDialog.getLatestDialog();
    menu.findViewById(R.id.resume_btn).performClick();
    assertFalse(menu.isShowing());
    touch(160, 100);
    assertEquals(2, thread.getShootCount());
    game.findViewById(R.id.menu_button).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.retry_btn).performClick();
    assertEquals(0, thread.getShootCount());
    assertArrayEquals(layout(null, 0, 1), saved().getIntArray("cells"));
  }

  @Test
  public void thePauseMenuTogglesStoreWhatTheSoundsMusicAndStartPageObey() {
    open(board(1, 0, 0, 2));
    game.findViewById(R.id.menu_button).performClick();
    Dialog menu = ShadowDialog.getLatestDialog();
    ((CheckBox) menu.findViewById(R.id.bg_music_checkbox)).setChecked(false);
    ((CheckBox) menu.findViewById(R.id.game_sound_checkbox)).setChecked(false);
    // Unchecking music pauses the bound service.
    assertFalse(AppHost.playing());
    menu.findViewById(R.id.resume_btn).performClick();
    touch(160, 100);
    // With GameSoundState false, play skips the sound.
    assertFalse(shadowOf(thread.sounds).wasResourcePlayed(R.raw.shoot));
    // A fresh start page reads the same stored keys.
    StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class).setup().get();
    assertFalse(((CheckBox) page.findViewById(R.id.bg_music_checkbox)).isChecked());
    assertFalse(((CheckBox) page.findViewById(R.id.game_sound_checkbox)).isChecked());
    // A menu opened before the music service was bound starts it.
    game.musicService = null;
    game.findViewById(R.id.menu_button).performClick();
    ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.bg_music_checkbox)).setChecked(true);
    AppHost.idle();
    assertTrue(AppHost.playing());
  }

  @Test
  public void aFrameShowsTheFrameTheBubblesAndTheLauncher() {
    open(board(2, 0, 0, 1));
    // x 3 lies left of the playfield, which starts at 32, inside the frame bitmap; 48, 32 is the
    // centre of cell 0,0 with colour 1; 8 below the launcher centre falls inside the waiting
    // colour-2 bubble, clear of the aim line, which runs upward.
    assertEquals(0xB0BEC5, pixel(3, 240));
    assertEquals(0xFF69B4, pixel((int) GameThread.x(0, 0), (int) GameThread.y(0)));
    assertEquals(0xFFD700, pixel((int) GameThread.LAUNCH_X, (int) GameThread.LAUNCH_Y + 8));
  }

  @Test
  public void aRecreatedGameGoesOnWhereItWas() {
    open(board(1, 0, 0, 2));
    // The shot changes the board and the count; the down-only touch then turns the aim off π/2
    // without shooting, so the board, count and angle all differ from a fresh start.
    touch(200, 100);
    game.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
    Bundle before = saved();
    controller.recreate();
    game = controller.get();
    thread = game.gameView.getGameThread();
    Bundle after = saved();
    assertArrayEquals(before.getIntArray("cells"), after.getIntArray("cells"));
    for (String key : new String[] {"levelIndex", "shootCount", "current", "next", "angle"}) {
      assertEquals(key, before.get(key), after.get(key));
    }
  }

  @Test
  public void levelsAreLaidOutFromTheirNumberOrReadFromTheLevelData() {
    open(null);
    // Layouts are seeded from the level, so the same level gives the same cells on every call.
    int[] first = layout(null, 0, 1);
    assertArrayEquals(first, saved().getIntArray("cells"));
    assertArrayEquals(first, layout(null, 0, 1));
    // Level 1 fills min(3, 9) = 3 rows from 3 colours. By level 200 both caps are reached, 9 rows
    // and 8 colours, giving more cells and more distinct values.
    int[] later = layout(null, 0, 200);
    assertTrue(count(later) > count(first));
    assertTrue(Arrays.stream(later).distinct().count() > Arrays.stream(first).distinct().count());
    byte[] data = new byte[3 + 2 * GameThread.CELLS];
    // With offset 3, level 2's 98 bytes start at 3 + 98 = 101 and end at the last byte, 198. That
    // byte is row 12's eighth cell, flat index 12 × 8 + 7 = 103.
    data[3 + GameThread.CELLS] = 5;
    data[data.length - 1] = 6;
    int[] second = layout(data, 3, 2);
    assertEquals(5, second[0]);
    assertEquals(6, second[(GameThread.ROWS - 1) * GameThread.COLS + GameThread.COLS - 1]);
    assertEquals(2, count(second));
  }

  private static long count(int[] cells) {
    return Arrays.stream(cells).filter(cell -> cell != 0).count();
  }
}
