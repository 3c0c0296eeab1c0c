/*
 * Routes clicks on the second menu screen by view id to a help dialog, a plain-text share through
 * the system chooser, a market details link for the app's own package and the start page; a click
 * from any other view does nothing.
 */
package com.lordelio.bubblefantasy;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The second menu screen's four buttons, told apart by their ids.
 */
class MenuClickListener implements View.OnClickListener {
  private final SenseSelectActivity activity;

  MenuClickListener(SenseSelectActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_help:
        new AlertDialog.Builder(activity).setTitle(R.string.help_title).setMessage(R.string.help_text)
            .setPositiveButton(android.R.string.ok, null).show();
        break;
      case R.id.btn_social:
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
        activity.startActivity(Intent.createChooser(share, null));
        break;
      case R.id.btn_shop:
        // The package name comes from the running app, so the link follows whatever id it is
        // installed under.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=" + activity.getPackageName())));
        break;
      case R.id.btn_setting:
        activity.startActivity(new Intent(activity, StartPageActivity.class));
        break;
    }
  }
}
