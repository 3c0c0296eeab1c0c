package com.lordelio.bubblefantasy;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the pause menu, shows the aim's path and lets the game go on.
 */
class HintListener extends ResumeListener {
  HintListener(GameView view, Dialog dialog) {
    super(view, dialog);
  }

  @Override
  public void onClick(View v) {
    view.getGameThread().showHint();
    super.onClick(v);
  }
}
