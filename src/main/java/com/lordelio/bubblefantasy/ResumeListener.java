package com.lordelio.bubblefantasy;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the pause menu and lets the game go on.
 */
class ResumeListener implements View.OnClickListener {
  final GameView view;
  private final Dialog dialog;

  ResumeListener(GameView view, Dialog dialog) {
    this.view = view;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
    view.getGameThread().resume();
  }
}
