package com.lordelio.bubblefantasy;

import android.content.Context;

/**
 * The state of the game that outlives one screen. The start page makes it; nothing else is kept
 * in it yet.
 */
public class GameState {
  final Context context;

  public GameState(Context context) {
    this.context = context;
  }
}
