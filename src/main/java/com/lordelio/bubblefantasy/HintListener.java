package com.lordelio.bubblefantasy;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the pause menu, shows the aim's path and lets the game go on.
 */
class HintListener implements View.OnClickListener {
  private final GameView view;
  private final Dialog dialog;

  HintListener(GameView view, Dialog dialog) {
    this.view = view;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
    view.getGameThread().showHint();
    view.getGameThread().resume();
  }
}
