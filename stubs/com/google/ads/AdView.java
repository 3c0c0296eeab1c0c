package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad banner: an empty view that takes a place in a layout and loads no ads.
 */
public class AdView extends View {
  public AdView(Activity activity) {
    super(activity);
  }

  public void destroy() {
  }
}
