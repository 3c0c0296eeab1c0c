/*
 * Binds each level number in a list of Integers to a TextView cell, reading its unlock flag and
 * best shot count from SettingsStore each time the cell is bound, so the grid shows whatever has
 * been stored by the time it redraws. A reused cell keeps its centring and 120-pixel height and
 * gets only new text and colours.
 */
package com.lordelio.bubblefantasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordelio.bubblefantasy.util.SettingsStore;

import java.util.ArrayList;

/**
 * One cell a level: its number, and whether it is open or locked. An open level that has been
 * finished also shows its best shot count.
 */
public class LevelAdapter extends BaseAdapter {
  private final Context context;
  private final SettingsStore settings;
  private ArrayList levels = new ArrayList();

  public LevelAdapter(Context context) {
    this.context = context;
    this.settings = new SettingsStore(context);
  }

  /**
   * The list is kept as given, not copied, and getView casts each item to Integer.
   */
  public void setLevels(ArrayList levels) {
    this.levels = levels;
  }

  @Override
  public int getCount() {
    return levels.size();
  }

  @Override
  public Object getItem(int position) {
    return levels.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView cell = (TextView) convertView;
    if (cell == null) {
      cell = new TextView(context);
      cell.setGravity(Gravity.CENTER);
      cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
    }
    int level = (Integer) levels.get(position);
    // The same rule as LevelSelectActivity: level 1 is always open.
    boolean open = level == 1 || settings.getBoolean("UnLockedFlagLevel" + level, false);
    // -1 means no count is stored: a stored 7 for an open level 3 shows 3 then best 7, while a
    // locked level shows locked whatever is stored.
    int best = settings.getInt("BestShootCount" + level, -1);
    String text = String.valueOf(level);
    if (!open) {
      text += "\nlocked";
    }
    else if (best >= 0) {
      text += "\nbest " + best;
    }
    cell.setText(text);
    cell.setTextColor(open ? Color.WHITE : Color.GRAY);
    cell.setBackgroundColor(open ? 0xFF2E7D32 : 0xFF37474F);
    return cell;
  }
}
