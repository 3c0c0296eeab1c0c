package com.lordelio.bubblefantasy;

import android.app.AlertDialog;

/**
 * Closes the result dialog and plays the same level again from its start, as a retry does.
 */
class ReplayListener extends RetryListener {
  ReplayListener(GameView view, AlertDialog dialog) {
    super(view, dialog);
  }
}
