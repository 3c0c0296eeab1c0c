package com.lordelio.bubblefantasy;

/**
 * One slot a bubble colour; the game fills each image from FrozenBubble's bubble bitmaps.
 */
class SpriteTable {
  static final BitmapSlot[] entries = new BitmapSlot[8];

  static {
    for (int i = 0; i < entries.length; i++) {
      entries[i] = new BitmapSlot(i);
    }
  }
}
