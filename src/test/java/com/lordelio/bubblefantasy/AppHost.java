package com.lordelio.bubblefantasy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does for the tests what Android does for the app and Robolectric leaves out: runs MusicService,
 * hands its binder to every bindService and its start to every startService, and lets its tune be
 * played.
 */
class AppHost {
  static MusicService music;
  static int starts;

  static MusicService start() {
    Application app = RuntimeEnvironment.getApplication();
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
        + app.getPackageName() + "/" + R.raw.background_music), new ShadowMediaPlayer.MediaInfo(2000, 0));
    starts = 0;
    music = Robolectric.setupService(MusicService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, MusicService.class), music.onBind(null));
    return music;
  }

  /**
   * Runs what waits on the main looper, then hands the service each startService made since.
   * Robolectric lists every bindService among the started services too; those are left out.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
    ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    List<Intent> all = app.getAllStartedServices();
    int binds = app.getBoundServiceConnections().size() + app.getUnboundServiceConnections().size();
    for (; starts < all.size() - binds; starts++) {
      music.onStartCommand(all.get(starts), 0, 1);
    }
  }

  static boolean playing() {
    return music.mediaPlayer != null && music.mediaPlayer.isPlaying();
  }
}
