/*
 * Tests the menu screen: its banner decision, its config parser and its four buttons. A banner
 * test writes a "base_params" string to the "online_params" preferences, which
 * MobclickAgent.getConfigParams reads, then opens the screen and counts the AdView children of its
 * main layout. The result depends on the switch, on ad_delay and on the "installtimestamp" kept in
 * the default preferences.
 */
package com.lordelio.bubblefantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.ads.AdView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SenseSelectTest {
  private SharedPreferences preferences;

  @Before
  public void host() {
    AppHost.start();
    preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  /** Opens the screen by its name, as another app would, and counts the banners it shows. */
  private int banners(String baseParams) {
    // commit() writes synchronously, so the screen built next reads this value.
    RuntimeEnvironment.getApplication().getSharedPreferences("online_params", 0).edit()
        .putString("base_params", baseParams).commit();
    // The intent names the class only by a string, as an outside app would.
    Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
        "com.lordelio.bubblefantasy.SenseSelectActivity");
    SenseSelectActivity screen = Robolectric.buildActivity(SenseSelectActivity.class, intent).setup().get();
    ViewGroup layout = screen.findViewById(R.id.main_layout);
    int count = 0;
    // Only direct children of main_layout are counted; a banner nested deeper would not count.
    for (int i = 0; i < layout.getChildCount(); i++) {
      count += layout.getChildAt(i) instanceof AdView ? 1 : 0;
    }
    return count;
  }

  @Test
  public void aFirstRunStoresItsTimeAndShowsNoBanner() {
    // With no stored timestamp the screen counts as on its first run and stores the current time,
    // so even "banner_ad_switch=on" shows nothing.
    assertEquals(0, banners("{banner_ad_switch=on}"));
    assertTrue(preferences.getLong("installtimestamp", -1) > 0);
  }

  @Test
  public void onceTheDelayHasPassedTheSwitchDecidesOnOneBanner() {
    // Install time one minute ago (60000 ms).
    preferences.edit().putLong("installtimestamp", System.currentTimeMillis() - 60000).commit();
    // With no delay the switch alone decides, on giving 1 banner and off giving 0, while
    // ad_delay=3600 still holds the banner back although the install is a minute old.
    assertEquals(1, banners("{ad_delay=0}{banner_ad_switch=on}"));
    assertEquals(0, banners("{ad_delay=0}{banner_ad_switch=off}"));
    assertEquals(0, banners("{ad_delay=3600}{banner_ad_switch=on}"));
  }

  @Test
  public void theConfigIsReadFromBracedPairs() {
    // Called on an activity that has not been started, so parseConfig needs no lifecycle. "{a =
    // 1}" trims to a→"1", "{b=c=d}" splits at the first '=' into b→"c=d", and "{novalue}", "{=x}",
    // the stray '}' and the unclosed "{e=2" add nothing, which leaves 2 entries.
    Map config = new SenseSelectActivity().parseConfig(" {a = 1}{novalue}{=x}{b=c=d}}{e=2");
    assertEquals(2, config.size());
    assertEquals("1", config.get("a"));
    assertEquals("c=d", config.get("b"));
  }

  @Test
  public void theFourMenuButtons() {
    SenseSelectActivity screen = Robolectric.buildActivity(SenseSelectActivity.class).setup().get();
    screen.findViewById(R.id.btn_help).performClick();
    assertEquals(screen.getString(R.string.help_text),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    screen.findViewById(R.id.btn_social).performClick();
    Intent chooser = shadowOf(screen).getNextStartedActivity();
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // Joining the two actions checks the chooser and the send intent it wraps in one assert.
    assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND, chooser.getAction() + share.getAction());
    assertEquals(screen.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    screen.findViewById(R.id.btn_shop).performClick();
    // The shop button opens the store page for this app's package.
    assertEquals("market://details?id=com.lordelio.bubblefantasy",
        shadowOf(screen).getNextStartedActivity().getDataString());
    screen.findViewById(R.id.btn_setting).performClick();
    // The settings button goes back to the start page.
    assertEquals(StartPageActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }
}
