package com.lordelio.bubblefantasy;

import android.app.AlertDialog;
import android.view.View;

/**
 * Closes the result dialog and leaves the game screen for the level grid.
 */
class ExitListener implements View.OnClickListener {
  private final GameView view;
  private final AlertDialog dialog;

  ExitListener(GameView view, AlertDialog dialog) {
    this.view = view;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    dialog.dismiss();
    view.activity.finish();
  }
}
