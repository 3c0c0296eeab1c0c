package com.lordelio.bubblefantasy;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener {

  final MusicService service;

  MediaErrorListener(MusicService musicservice) {
    this.service = musicservice;
  }

  /**
   * Returning true marks the error as handled, so MediaPlayer does not go on to call its
   * OnCompletionListener.
   */
  @Override
  public boolean onError(MediaPlayer mediaplayer, int i, int j) {
    service.onError(service.mediaPlayer, i, j);
    return true;
  }
  
}
