package com.lordelio.bubblefantasy;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

/**
 * After a win (type 1) closes the result dialog and starts the next level, which the win has just
 * unlocked. After a loss the next level stays shut and the dialog stays.
 */
class NextListener implements View.OnClickListener {
  private final GameView view;
  private final int type;
  private final AlertDialog dialog;

  NextListener(GameView view, int type, AlertDialog dialog) {
    this.view = view;
    this.type = type;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    if (1 == type) {
      dialog.dismiss();
      view.getGameThread().startLevel(view.getGameThread().getLevelIndex() + 1);
    }
    else {
      Toast.makeText(view.getContext(), R.string.cannot_enter_level, Toast.LENGTH_SHORT).show();
    }
  }
}
