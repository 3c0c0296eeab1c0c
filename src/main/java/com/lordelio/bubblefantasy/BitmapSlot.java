/*
 * Holds a bitmap together with the integer index set when it is built.
 */
package com.lordelio.bubblefantasy;

import android.graphics.Bitmap;

public class BitmapSlot {
  public Bitmap image;
  public int index;

  BitmapSlot(int index) {
    this.index = index;
  }
}
