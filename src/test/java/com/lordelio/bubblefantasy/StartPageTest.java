/*
 * Tests the start page's buttons and toggles; each test gets a page built and idled in @Before.
 * settings() opens the "settings" preferences file, which LevelSelectTest and MusicTest also use
 * to seed state before they build a screen.
 */
package com.lordelio.bubblefantasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {
  private StartPageActivity page;

  @Before
  public void open() {
    AppHost.start();
    page = Robolectric.buildActivity(StartPageActivity.class).setup().get();
    AppHost.idle();
  }

  /**
   * Mode 0 is MODE_PRIVATE.
   */
  static SharedPreferences settings() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
  }

  @Test
  public void startOpensTheLevelGrid() {
    page.findViewById(R.id.start_btn).performClick();
    assertEquals(LevelSelectActivity.class.getName(),
        shadowOf(page).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void quitAndTheBackKeyCloseIt() {
    page.findViewById(R.id.quit_btn).performClick();
    assertTrue(page.isFinishing());
    // A second page is needed because the first is already finishing.
    StartPageActivity other = Robolectric.buildActivity(StartPageActivity.class).setup().get();
    other.onBackPressed();
    assertTrue(other.isFinishing());
  }

  @Test
  public void eachToggleStoresOnlyItsOwnSetting() {
    ((CheckBox) page.findViewById(R.id.bg_music_checkbox)).setChecked(false);
    // Each read uses the default opposite to the expected value, so only a value the page stored
    // can pass.
    assertFalse(settings().getBoolean("BackgroundMusicState", true));
    // The untouched sound setting still reads true under a false default.
    assertTrue(settings().getBoolean("GameSoundState", false));
    ((CheckBox) page.findViewById(R.id.game_sound_checkbox)).setChecked(false);
    assertFalse(settings().getBoolean("GameSoundState", true));
    ((CheckBox) page.findViewById(R.id.bg_music_checkbox)).setChecked(true);
    assertTrue(settings().getBoolean("BackgroundMusicState", false));
    // Turning the music back on leaves the sound setting at the false that was stored before.
    assertFalse(settings().getBoolean("GameSoundState", true));
  }
}
