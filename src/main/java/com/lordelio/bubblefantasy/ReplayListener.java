package com.lordelio.bubblefantasy;

import android.app.AlertDialog;
import android.view.View;

/**
 * Closes the result dialog and plays the same level again from its start.
 */
class ReplayListener implements View.OnClickListener {
  private final GameView view;
  private final AlertDialog dialog;

  ReplayListener(GameView view, AlertDialog dialog) {
    this.view = view;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
    view.getGameThread().startLevel(view.getGameThread().getLevelIndex());
  }
}
