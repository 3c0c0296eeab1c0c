package com.lordelio.bubblefantasy;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

/**
 * The pause menu's sound toggle: stores "GameSoundState", which the game's sounds obey.
 */
class SoundSwitchListener implements OnCheckedChangeListener {
  private final GameView view;

  SoundSwitchListener(GameView view) {
    this.view = view;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    view.settings.putBoolean("GameSoundState", isChecked);
  }
}
