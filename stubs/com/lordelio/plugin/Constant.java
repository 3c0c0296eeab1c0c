package com.lordelio.plugin;

/**
 * Stand-in for the plug-in SDK's constants: where an ad is placed on the screen.
 */
public class Constant {
  public static final int CENTER_BOTTOM = 0;
}
