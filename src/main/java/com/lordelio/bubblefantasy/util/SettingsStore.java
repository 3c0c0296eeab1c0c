package com.lordelio.bubblefantasy.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's settings and records in one SharedPreferences file, so that what one screen writes
 * every other screen reads.
 */
public class SettingsStore {
  private final SharedPreferences preferences;

  public SettingsStore(Context context) {
    preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }

  public boolean getBoolean(String key, boolean defaultValue) {
    return preferences.getBoolean(key, defaultValue);
  }

  public void putBoolean(String key, boolean value) {
    preferences.edit().putBoolean(key, value).apply();
  }

  public int getInt(String key, int defaultValue) {
    return preferences.getInt(key, defaultValue);
  }

  public void putInt(String key, int value) {
    preferences.edit().putInt(key, value).apply();
  }
}
