package com.lordelio.bubblefantasy;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the background tune in a loop. Started, it plays; bound, the screens play and pause it.
 */
public class MusicService extends Service {
  MediaPlayer mediaPlayer;

  @Override
  public IBinder onBind(Intent intent) {
    return new ServiceBinder(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    playMusic();
    return START_STICKY;
  }

  public void playMusic() {
    // A player released after an error is made anew here.
    if (mediaPlayer == null) {
      mediaPlayer = MediaPlayer.create(this, R.raw.background_music);
      if (mediaPlayer == null) {
        return;
      }
      mediaPlayer.setLooping(true);
      mediaPlayer.setOnErrorListener(new MediaErrorListener(this));
    }
    if (!mediaPlayer.isPlaying()) {
      mediaPlayer.start();
    }
  }

  public void pauseMusic() {
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
  }

  /**
   * Releases the failed player, which also stops it, so that the next playMusic begins with a new one.
   */
  public boolean onError(MediaPlayer player, int what, int extra) {
    if (player != null) {
      player.release();
    }
    mediaPlayer = null;
    return true;
  }

  @Override
  public void onDestroy() {
    onError(mediaPlayer, 0, 0);
    super.onDestroy();
  }
}
