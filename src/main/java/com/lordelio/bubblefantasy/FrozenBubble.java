/*
 * Activity for one game level: it reads the 1-based level number from the launching intent, passes
 * it to the GameView, and takes the view's GameThread for state saving, restoring, pausing and
 * resuming. The bubble and frame bitmaps are decoded into static fields that outlive any one
 * instance, and any earlier bitmap is recycled before it is replaced. Background music comes from
 * MusicService. The activity binds to the service in onCreate, plays it or starts it in onResume
 * when the "BackgroundMusicState" setting allows, pauses and stops it in onPause, and unbinds in
 * onDestroy.
 */
package com.lordelio.bubblefantasy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.lordelio.bubblefantasy.util.SettingsStore;
import com.lordelio.plugin.Constant;
import com.lordelio.plugin.SDK;

public class FrozenBubble extends Activity {
  /**
   * Static, so these bitmaps are shared by every FrozenBubble instance in the process and are
   * replaced on each onCreate.
   */
  public static Bitmap frameBitmap;
  public static Bitmap bubbleBitmap1;
  public static Bitmap bubbleBitmap2;
  public static Bitmap bubbleBitmap3;
  public static Bitmap bubbleBitmap4;
  public static Bitmap bubbleBitmap5;
  public static Bitmap bubbleBitmap6;
  public static Bitmap bubbleBitmap7;
  public static Bitmap bubbleBitmap8;
  private static int level = 0;
  private static boolean active = false;
  GameView gameView;
  private static boolean loaded = false;
  private GameThread gameThread;
  private ImageButton backButton;
  private ImageButton menuButton;

  private boolean fullScreen = true;

  /**
   * While this stays false, onResume resumes the game thread.
   */
  public boolean started = false;
  MusicService musicService;
  /**
   * This is set as soon as bindService is requested. musicService stays null until
   * onServiceConnected runs, so callers test both.
   */
  boolean serviceBound = false;
  private SettingsStore settings;

  /**
   * The binder is cast to ServiceBinder. A disconnect leaves musicService unchanged.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      musicService = ((ServiceBinder) service).getService();
    }

    public void onServiceDisconnected(ComponentName className) {
    }
  };

  private float scale = 1.0f;

  /**
   * These three static getters synchronize on the FrozenBubble class object.
   */
  public static synchronized int getLevel() {
    return level;
  }

  public static synchronized boolean isLoaded() {
    return loaded;
  }

  public static synchronized boolean isActive() {
    return active;
  }

  /**
   * Switches the window between full-screen and non-full-screen mode.
   */
  private void applyFullScreen() {
    // Each branch sets one of the two opposing window flags and clears the other, so both are
    // never set together. gameView must already be assigned, because requestLayout is called on it
    // to re-measure for the new window size.
    if (fullScreen) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
    else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
    gameView.requestLayout();
  }

  /**
   * Instance field initialized at construction from the length of SpriteTable.entries.
   */
  int spriteCount = SpriteTable.entries.length;

  private void bindGameService() {
    Intent serviceIntent = new Intent(this, MusicService.class);
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    // The flag is set whatever bindService returns, so unbindGameService will always call
    // unbindService after this.
    serviceBound = true;
  }

  private void unbindGameService() {
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Hardware volume keys adjust the music stream while this screen is shown.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.game_view);

    settings = new SettingsStore(this);

    // --- Get level

    Intent intent = getIntent();
    // Defaults to level 1 when the extra is missing. GameView.setLevel converts it to a zero-based
    // index.
    int currentLevel = intent.getIntExtra("CurrentLevel", 1);

    gameView = findViewById(R.id.game_view);
    gameView.setLevel(currentLevel);
    // Back-reference so the view can reach its activity.
    gameView.activity = this;
    gameThread = gameView.getGameThread();
    // A state bundle exists only when the activity is re-created, so a fresh launch keeps the
    // level set just above.
    if (savedInstanceState != null) {
      gameThread.restoreState(savedInstanceState);
    }
    gameView.requestFocus();

    // Must run after gameView is assigned, because applyFullScreen calls requestLayout on it.
    applyFullScreen();

    backButton = findViewById(R.id.back_button);
    backButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        finish();
      }
    });
    menuButton = findViewById(R.id.menu_button);
    menuButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // The dialog gets musicService as it is now, which can still be null if the connection has
        // not arrived.
        gameView.showPauseDialog(musicService);
      }
    });

    bindGameService();

    // load image
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inDither = true;
    // The isRecycled check avoids recycling a bitmap twice. The same pattern repeats for each of
    // the nine bitmaps.
    if (bubbleBitmap1 != null && !bubbleBitmap1.isRecycled()) {
      bubbleBitmap1.recycle();
      bubbleBitmap1 = null;
    }
    bubbleBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.glossy_pink, opt);
    if (bubbleBitmap2 != null && !bubbleBitmap2.isRecycled()) {
      bubbleBitmap2.recycle();
      bubbleBitmap2 = null;
    }
    bubbleBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.glossy_yellow, opt);
    if (bubbleBitmap3 != null && !bubbleBitmap3.isRecycled()) {
      bubbleBitmap3.recycle();
      bubbleBitmap3 = null;
    }
    bubbleBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.glossy_green, opt);
    if (bubbleBitmap4 != null && !bubbleBitmap4.isRecycled()) {
      bubbleBitmap4.recycle();
      bubbleBitmap4 = null;
    }
    bubbleBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.glossy_blue, opt);
    if (bubbleBitmap5 != null && !bubbleBitmap5.isRecycled()) {
      bubbleBitmap5.recycle();
      bubbleBitmap5 = null;
    }
    bubbleBitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.glossy_darkblue, opt);
    if (bubbleBitmap6 != null && !bubbleBitmap6.isRecycled()) {
      bubbleBitmap6.recycle();
      bubbleBitmap6 = null;
    }
    bubbleBitmap6 = BitmapFactory.decodeResource(getResources(), R.drawable.glossy_brown, opt);
    if (bubbleBitmap7 != null && !bubbleBitmap7.isRecycled()) {
      bubbleBitmap7.recycle();
      bubbleBitmap7 = null;
    }
    bubbleBitmap7 = BitmapFactory.decodeResource(getResources(), R.drawable.glossy_red, opt);
    if (bubbleBitmap8 != null && !bubbleBitmap8.isRecycled()) {
      bubbleBitmap8.recycle();
      bubbleBitmap8 = null;
    }
    bubbleBitmap8 = BitmapFactory.decodeResource(getResources(), R.drawable.glossy_purple, opt);
    if (frameBitmap != null && !frameBitmap.isRecycled()) {
      frameBitmap.recycle();
      frameBitmap = null;
    }
    frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frame, opt);

    // Requests an ad placed at the bottom centre.
    SDK.adRequest(this, Constant.CENTER_BOTTOM);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    return true;
  }

  @Override
  protected void onDestroy() {
    Log.i("frozen-bubble", "FrozenBubble.onDestroy()");
    super.onDestroy();
    // Release the view's thread first, then drop both references. unbindGameService is a no-op
    // when nothing is bound.
    if (gameView != null) {
      gameView.release();
    }
    gameView = null;
    gameThread = null;
    unbindGameService();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return false;
  }

  @Override
  protected void onPause() {
    Log.i("frozen-bubble", "FrozenBubble.onPause()");
    SDK.onPause(this);

    super.onPause();
    // The thread is paused on every onPause. A finished game closes the activity instead of coming
    // back on resume.
    gameView.getGameThread().pause();

    if (gameView.isGameOver()) {
      finish();
    }

    if (serviceBound && musicService != null) {
      musicService.pauseMusic();
      // Music is paused and the service is asked to stop. onResume plays it again through the
      // binding or restarts it with startService.
      musicService.stopSelf();
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    SDK.onResume(this);

    Log.i("frozen-bubble", "FrozenBubble.onResume()");
    if (!started) {
      gameThread.resume();
    }

    // Defaults to on. If the binding is not ready yet, startService runs the service anyway.
    if (settings.getBoolean("BackgroundMusicState", true)) {
      if (serviceBound && musicService != null) {
        musicService.playMusic();
      }
      else {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(FrozenBubble.this, MusicService.class);
        startService(serviceIntent);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    Log.i("frozen-bubble", "FrozenBubble.onSaveInstanceState()");
    super.onSaveInstanceState(outState);

    // Pairs with restoreState in onCreate.
    gameThread.saveState(outState);
  }

  @Override
  protected void onStop() {
    Log.i("frozen-bubble", "FrozenBubble.onStop()");
    super.onStop();
  }
}
