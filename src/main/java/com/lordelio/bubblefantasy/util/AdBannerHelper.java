package com.lordelio.bubblefantasy.util;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdView;

public class AdBannerHelper {
  /**
   * Makes an ad banner and adds it to the end of the given layout.
   */
  public static AdView createBanner(Activity activity, LinearLayout parent) {
    AdView adView = new AdView(activity);
    parent.addView(adView);
    return adView;
  }
}
