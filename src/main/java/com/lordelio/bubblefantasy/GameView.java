/*
 * A SurfaceView that creates and starts its own GameThread in the constructor, then forwards
 * surface lifecycle, key, touch, trackball and focus-loss events to that thread. The owning
 * activity sets the level through setLevel and gets the thread through getGameThread. The view
 * also builds two dialogs. The pause dialog pauses the thread and links its buttons and sound
 * checkboxes to listener classes. The result dialog writes per-level shot records and the next
 * level's unlock flag into SettingsStore, which LevelSelectActivity reads back.
 */
package com.lordelio.bubblefantasy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lordelio.bubblefantasy.util.SettingsStore;

class GameView extends SurfaceView implements SurfaceHolder.Callback {
  GameThread gameThread;
  public FrozenBubble activity;

  Object lock = new Object();
  boolean running = false;

  /**
   * Handler bound to this view through GameViewHandler.
   */
  final Handler handler = new GameViewHandler(this);

  Context context;

  boolean gameOver = false;

  SettingsStore settings;

  public GameView(final Context _context, final AttributeSet attrs) {
    super(_context, attrs);

    context = _context;
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);

    // The layout constructor has no level data, so it passes null with offset 0.
    gameThread = new GameThread(this, holder, null, 0);

    setFocusable(true); // make sure we get key events
    setFocusableInTouchMode(true);

    // The thread starts before any surface exists. It learns when it may draw through
    // setSurfaceReady from the surface callbacks.
    gameThread.setRunning(true);
    gameThread.start();

    settings = new SettingsStore(context);

    gameOver = false;
  }

  /**
   * Creates a GameView whose game thread is set up from the given data.
   */
  public GameView(Context c, final byte[] levelData, final int offset) {
    super(c);
    context = c;
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);

    // levelData and offset are passed unchanged to the GameThread.
    gameThread = new GameThread(this, holder, levelData, offset);

    setFocusable(true); // make sure we get key events
    setFocusableInTouchMode(true);

    gameThread.setRunning(true);
    gameThread.start();

    settings = new SettingsStore(context);
    gameOver = false;
  }

  public GameThread getGameThread() {
    return gameThread;
  }

  public void setLevel(int level) {
    // Levels are 1-based for callers and 0-based in the thread, so level 5 becomes index 4. Mode 1
    // is set at the same time.
    gameThread.setLevelIndex(level - 1);
    gameThread.setMode(1);
  }

  public void showPauseDialog(final MusicService service) {
    // The game is paused before the dialog appears. Only the dialog's listeners resume it.
    gameThread.pause();

    View pauseMenu = LayoutInflater.from(context).inflate(R.layout.pause_menu, null);
    pauseMenu.setFocusableInTouchMode(true);
    pauseMenu.requestFocus();

    Dialog dialog = new Dialog(context, R.style.pauseg_menu);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(pauseMenu);

    // 绑定事件
    Button hintButton = pauseMenu.findViewById(R.id.hint_btn);
    hintButton.setOnClickListener(new HintListener(this, dialog));

    Button resumeButton = pauseMenu.findViewById(R.id.resume_btn);
    resumeButton.setOnClickListener(new ResumeListener(this, dialog));

    Button retryButton = pauseMenu.findViewById(R.id.retry_btn);
    retryButton.setOnClickListener(new RetryListener(this, dialog));

    // 状态绑定
    CheckBox bgMusicCheckbox = pauseMenu.findViewById(R.id.bg_music_checkbox);
    // The saved state is applied before the listeners are attached, so these setChecked calls do
    // not trigger them.
    bgMusicCheckbox.setChecked(settings.getBoolean("BackgroundMusicState", true));
    bgMusicCheckbox.setOnCheckedChangeListener(new MusicSwitchListener(this, service));

    CheckBox gameSoundCheckbox = pauseMenu.findViewById(R.id.game_sound_checkbox);
    gameSoundCheckbox.setChecked(settings.getBoolean("GameSoundState", true));
    gameSoundCheckbox.setOnCheckedChangeListener(new SoundSwitchListener(this));

    // Not cancelable, so the dialog closes only through its buttons.
    dialog.setCancelable(false);
    dialog.show();
  }

  public void showResultDialog(int type) {
    // SETTINGS:最优记录
    int bestCount = settings.getInt("BestShootCount" + (gameThread.getLevelIndex() + 1), 999);
    if (gameThread.getShootCount() < bestCount) {
      settings.putInt("BestShootCount" + (gameThread.getLevelIndex() + 1), gameThread.getShootCount());
    }

    //SETTINGS:上次闯关记录
    settings.putInt("LastShootCount" + (gameThread.getLevelIndex() + 1), gameThread.getShootCount());

    //闯关成功， 解锁下一关
    if (1 == type) {
      // Index + 2 is the next level's 1-based number. For example, finishing index 2 (level 3)
      // sets "UnLockedFlagLevel4", the key LevelSelectActivity checks before it opens level 4.
      settings.putBoolean("UnLockedFlagLevel" + (gameThread.getLevelIndex() + 2), true);
    }

    View resultDialogView = LayoutInflater.from(context).inflate(R.layout.result_dialog, null);
    resultDialogView.setFocusableInTouchMode(true);
    resultDialogView.requestFocus();

    AlertDialog d = new AlertDialog.Builder(context).setView(resultDialogView).create();
    ImageView resultImage = resultDialogView.findViewById(R.id.dialog_imageview);
    // Type 1 shows the success image. Any other value shows the failure image.
    if (1 == type) {
      resultImage.setImageResource(R.drawable.success_dialog);
    }
    else {
      resultImage.setImageResource(R.drawable.fail_dialog);
    }

    // 绑定事件
    ImageButton replayButton = resultDialogView.findViewById(R.id.replay_btn);
    ImageButton exitButton = resultDialogView.findViewById(R.id.exit_btn);
    ImageButton nextButton = resultDialogView.findViewById(R.id.next_btn);

    replayButton.setOnClickListener(new ReplayListener(this, d));
    exitButton.setOnClickListener(new ExitListener(this, d));
    // Only the next-level listener receives the result type.
    nextButton.setOnClickListener(new NextListener(this, type, d));

    d.setCancelable(false);
    d.show();
  }

  public boolean isGameOver() {
    return gameOver;
  }

  /**
   * Called from FrozenBubble.onDestroy. It cleans up the thread, then clears the context.
   */
  public void release() {
    gameThread.cleanUp();
    context = null;
  }

  /**
   * Standard override to get key-press events.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
    return gameThread.handleKeyDown(keyCode, msg);
  }

  /**
   * Standard override to get key-release events.
   */
  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent msg) {
    return gameThread.handleKeyUp(keyCode, msg);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return gameThread.handleTouch(event);
  }

  /**
   * Passes trackball events to the game thread.
   */
  @Override
  public boolean onTrackballEvent(MotionEvent event) {
    return gameThread.handleTrackball(event);
  }

  /**
   * Standard window-focus override. Notice focus lost so we can pause on focus lost.
   */
  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    // Only losing focus is handled. Getting focus back does not resume the thread here.
    if (!hasWindowFocus) {
      gameThread.pause();
    }
  }

  /* Callback invoked when the surface dimensions change. */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // The thread gets the new size on each change.
    gameThread.setSurfaceSize(width, height);
  }

  /**
   * Callback invoked when the Surface has been created and is ready to be used.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    gameThread.setSurfaceReady(true);
  }

  /**
   * Callback invoked when the Surface has been destroyed and must no longer be touched.
   * WARNING: after this method returns, the Surface/Canvas must never be touched again!
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    gameThread.setSurfaceReady(false);
  }
}
