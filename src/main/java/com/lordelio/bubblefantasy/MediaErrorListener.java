/*
 * Forwards MediaPlayer errors to MusicService.onError, passing the service's mediaPlayer field,
 * and returns true to mark the error as handled.
 */
package com.lordelio.bubblefantasy;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener {

  final MusicService service;

  MediaErrorListener(MusicService service) {
    this.service = service;
  }

  @Override
  public boolean onError(MediaPlayer player, int what, int extra) {
    service.onError(service.mediaPlayer, what, extra);
    return true;
  }
  
}
