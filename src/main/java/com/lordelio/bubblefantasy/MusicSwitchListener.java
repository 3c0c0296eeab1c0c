package com.lordelio.bubblefantasy;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

/**
 * The pause menu's music toggle: stores "BackgroundMusicState" and plays or pauses the music. With
 * no bound service, checking it starts MusicService.
 */
class MusicSwitchListener implements OnCheckedChangeListener {
  private final GameView view;
  private final MusicService service;

  MusicSwitchListener(GameView view, MusicService service) {
    this.view = view;
    this.service = service;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    view.settings.putBoolean("BackgroundMusicState", isChecked);
    if (isChecked) {
      if (service != null) {
        service.playMusic();
      }
      else {
        view.getContext().startService(new Intent(view.getContext(), MusicService.class));
      }
    }
    else if (service != null) {
      service.pauseMusic();
    }
  }
}
