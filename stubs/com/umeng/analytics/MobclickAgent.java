package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service. It sends nothing; the online parameters are read from the
 * device's own SharedPreferences file "online_params", null for a key that is not set there.
 */
public class MobclickAgent {
  public static void setDebugMode(boolean debug) {
  }

  public static void setSessionContinueMillis(long millis) {
  }

  public static void onError(Context context) {
  }

  public static void setAutoLocation(boolean enabled) {
  }

  public static void updateOnlineConfig(Context context) {
  }

  public static String getConfigParams(Context context, String key) {
    return context.getSharedPreferences("online_params", Context.MODE_PRIVATE).getString(key, null);
  }

  public static void onPause(Context context) {
  }

  public static void onResume(Context context) {
  }
}
