/*
 * Launch screen. The start button opens LevelSelectActivity, and both the back key and the quit
 * button go through SDK.exit. Two checkboxes save the "BackgroundMusicState" and "GameSoundState"
 * settings. The music checkbox also plays or pauses the music at once. Music is bound in onCreate,
 * played or started in onResume, and paused and stopped in onPause. Each lifecycle callback also
 * calls the matching SDK hook.
 */
package com.lordelio.bubblefantasy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;

import com.google.ads.AdView;
import com.lordelio.bubblefantasy.util.SettingsStore;
import com.lordelio.plugin.SDK;

public class StartPageActivity extends Activity {
  MusicService musicService;
  boolean serviceBound = false;
  SettingsStore settings;

  private ImageButton startButton;
  private CheckBox musicCheckBox;
  /**
   * Created in onCreate with this activity.
   */
  GameState gameState;
  private CheckBox soundCheckBox;

  private ImageButton exitButton;

  private ServiceConnection serviceConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      musicService = ((ServiceBinder) service).getService();
    }

    public void onServiceDisconnected(ComponentName className) {
    }
  };
  private AdView adView;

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

  final void openLevelSelect() {
    Intent intent = new Intent(this, LevelSelectActivity.class);
    startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    // super is not called, so leaving the app is up to SDK.exit.
    SDK.exit(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    gameState = new GameState(this);

    setContentView(R.layout.start_page);

    settings = new SettingsStore(this);

    // volume keys control the music stream
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    startButton = findViewById(R.id.start_btn);
    startButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        openLevelSelect();
      }
    });

    musicCheckBox = findViewById(R.id.bg_music_checkbox);
    musicCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The setting is saved before any music action, so it persists even while the service is
        // unbound.
        settings.putBoolean("BackgroundMusicState", isChecked);
        if (isChecked) {
          if (serviceBound && musicService != null) {
            musicService.playMusic();
          }
          else {
            // Before the binding exists, startService makes sure music starts.
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(StartPageActivity.this, MusicService.class);
            startService(serviceIntent);
          }
        }
        else {
          // Unchecking only pauses. The service keeps running until onPause stops it.
          if (serviceBound && musicService != null) {
            musicService.pauseMusic();
          }
        }
      }
    });

    soundCheckBox = findViewById(R.id.game_sound_checkbox);
    soundCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only saved here. Other screens read it.
        settings.putBoolean("GameSoundState", isChecked);
      }
    });

    exitButton = findViewById(R.id.quit_btn);
    exitButton.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        // The quit button takes the same path as the back key.
        onBackPressed();
      }
    });

    // Binding happens before the SDK calls below. musicService stays null until the connection
    // arrives.
    bindMusicService();
    
    SDK.onCreate(StartPageActivity.this);
    SDK.showFullScreen(this);
    SDK.init(this);
  }

  @Override
  protected void onDestroy() {
    SDK.onDestroy(StartPageActivity.this);
    
    super.onDestroy();

    if (adView != null) {
      adView.destroy();
    }

    unbindMusicService();
  }

  @Override
  protected void onPause() {
    SDK.onPause(this);
    
    super.onPause();

    if (serviceBound && musicService != null) {
      musicService.pauseMusic();
      // Pauses the music and asks the service to stop. onResume plays it again or restarts it.
      musicService.stopSelf();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The listeners are already attached, so a value that differs from the current state fires
    // them. That writes the same setting back and plays or pauses the music before the block below
    // runs.
    musicCheckBox.setChecked(settings.getBoolean("BackgroundMusicState", true));
    soundCheckBox.setChecked(settings.getBoolean("GameSoundState", true));
    // play music
    if (settings.getBoolean("BackgroundMusicState", true)) {
      if (serviceBound && musicService != null) {
        musicService.playMusic();
      }
      else {
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(StartPageActivity.this, MusicService.class);
        startService(serviceIntent);
      }
    }

    // SDK.onResume runs after the music handling, unlike the other screens, which call it first.
    SDK.onResume(this);
  }
  
  
  
  @Override
  protected void onStart() {
    super.onStart();
    
    SDK.onStart(this);
  }
}
