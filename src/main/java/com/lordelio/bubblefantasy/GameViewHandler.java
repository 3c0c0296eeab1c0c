package com.lordelio.bubblefantasy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes the game thread's end-of-level message to the UI thread: type 1 is a win, any other a
 * loss.
 */
class GameViewHandler extends Handler {
  private final GameView view;

  GameViewHandler(GameView view) {
    super(Looper.getMainLooper());
    this.view = view;
  }

  @Override
  public void handleMessage(Message msg) {
    view.gameOver = true;
    view.showResultDialog(msg.what);
  }
}
