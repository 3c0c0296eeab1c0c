package com.lordelio.bubblefantasy;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the pause menu and starts the current level again from its first layout.
 */
class RetryListener implements View.OnClickListener {
  private final GameView view;
  private final Dialog dialog;

  RetryListener(GameView view, Dialog dialog) {
    this.view = view;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
    view.getGameThread().startLevel(view.getGameThread().getLevelIndex());
  }
}
