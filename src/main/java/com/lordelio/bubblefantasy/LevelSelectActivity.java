/*
 * Screen that lists levels 1 to 300 in a grid. It scrolls to the highest level whose
 * "UnLockedFlagLevel" setting is true. Tapping a cell opens FrozenBubble with that 1-based level
 * when the level is unlocked or is level 1; otherwise it shows a toast. Background music follows
 * the same bind, play and pause pattern as the game screen.
 */
package com.lordelio.bubblefantasy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.lordelio.bubblefantasy.adapter.LevelAdapter;
import com.lordelio.bubblefantasy.util.SettingsStore;
import com.lordelio.plugin.BaseActivity;
import com.lordelio.plugin.SDK;

import java.util.ArrayList;

public class LevelSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  MusicService musicService;
  boolean serviceBound = false;

  private ServiceConnection serviceConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      musicService = ((ServiceBinder) service).getService();
    }

    public void onServiceDisconnected(ComponentName className) {
    }
  };

  private GridView levelGrid;
  private LevelAdapter adapter;
  private Toast toast;
  private AdView adView;
  /**
   * Raw list holding the Integer level numbers 1 to 300, handed to LevelAdapter.
   */
  private ArrayList levels;
  private SettingsStore settings;
  private Context context;

  private void bindMusicService() {
    Intent serviceIntent = new Intent(this, MusicService.class);
    bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    serviceBound = true;
  }

  private void unbindMusicService() {
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.level_select);

    context = this;
    settings = new SettingsStore(this);
    
    this.levelGrid = findViewById(R.id.level_grid);

    this.levels = new ArrayList();
    boolean unlocked;
    // Defaults to 1 when no flag is set. The loop keeps the highest set flag, not the first gap,
    // so flags on levels 2 and 5 give 5.
    int lastUnlockedLevel = 1;
    for (int i = 1; i <= 300; i++) {
      levels.add(i);

      unlocked = settings.getBoolean("UnLockedFlagLevel" + i, false);
      if (unlocked) {
        lastUnlockedLevel = i;
      }
    }
    this.adapter = new LevelAdapter(this);
    this.adapter.setLevels(this.levels);

    this.levelGrid.setAdapter(this.adapter);
    this.levelGrid.setOnItemClickListener(this);
    // Grid positions are 0-based, so level 5 is position 4.
    this.levelGrid.setSelection(lastUnlockedLevel - 1);

    // A single toast is created once and its text is replaced on each locked click, so repeated
    // taps reuse one toast.
    toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);

    bindMusicService();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (adView != null) {
      adView.destroy();
    }
    
    unbindMusicService();
  }

  @Override
  public void onItemClick(AdapterView adapterView, View view, int position, long id) {
    // Position is 0-based and the keys are 1-based, so position 3 checks "UnLockedFlagLevel4".
    boolean canEnterLevel = settings.getBoolean("UnLockedFlagLevel" + (position + 1), false);

    //第一关， 必能进入
    if (0 == position || true == canEnterLevel) {
      Intent intent = new Intent(this, FrozenBubble.class);
      intent.putExtra("CurrentLevel", (position + 1));
      startActivity(intent);

    }
    else {
      toast.setText(R.string.cannot_enter_level);
      toast.show();
    }
  }

  @Override
  protected void onPause() {
    SDK.onPause(this);
    super.onPause();

    if (serviceBound && musicService != null) {
      musicService.pauseMusic();
      musicService.stopSelf();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    SDK.onResume(this);
    
    // Redraws the cells when returning from a game, so levels unlocked there show up.
    adapter.notifyDataSetChanged();

    // play music
    if (settings.getBoolean("BackgroundMusicState", true)) {
      // If the binding is not ready, startService runs the music service anyway.
      if (serviceBound && musicService != null) {
        musicService.playMusic();
      }
      else {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(LevelSelectActivity.this, MusicService.class);
        startService(serviceIntent);
      }
    }
  }
}
