package com.lordelio.plugin;

import android.app.Activity;

/**
 * Stand-in for the maker's ad and plug-in SDK, which cannot be had here. Every call lets the app
 * run and shows nothing, except exit, which closes the activity it is given.
 */
public class SDK {
  public static void onCreate(Activity activity) {
  }

  public static void onStart(Activity activity) {
  }

  public static void onResume(Activity activity) {
  }

  public static void onPause(Activity activity) {
  }

  public static void onDestroy(Activity activity) {
  }

  public static void init(Activity activity) {
  }

  public static void showFullScreen(Activity activity) {
  }

  public static void adRequest(Activity activity, int position) {
  }

  public static void exit(Activity activity) {
    activity.finish();
  }
}
