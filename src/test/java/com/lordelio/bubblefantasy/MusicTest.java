/*
 * Tests that the background music, from the MusicService that AppHost.start returns, follows the
 * screens and the "BackgroundMusicState" setting. open() builds a screen from an explicit intent
 * and then idles the host, so work that the screen queued for the service has run before anything
 * is checked. The tests read the service's mediaPlayer field directly, where null means no player
 * exists, and ask AppHost.playing whether it sounds.
 */
package com.lordelio.bubblefantasy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
  private MusicService music;

  @Before
  public void host() {
    music = AppHost.start();
  }

  /**
   * Generic over the screen class, so one helper serves all four screens.
   */
  private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
    AppHost.idle();
    return controller;
  }

  @Test
  public void theStartPagePlaysTheTuneInALoopAndItsToggleControlsIt() {
    StartPageActivity page = open(StartPageActivity.class).get();
    assertTrue(AppHost.playing());
    assertTrue(music.mediaPlayer.isLooping());
    CheckBox toggle = page.findViewById(R.id.bg_music_checkbox);
    toggle.setChecked(false);
    assertFalse(AppHost.playing());
    toggle.setChecked(true);
    assertTrue(AppHost.playing());
  }

  @Test
  public void leavingAScreenPausesItAndTheNextPlaysIt() {
    // Each screen in turn must start the music when it opens and stop it when paused.
    Class[] screens = {StartPageActivity.class, LevelSelectActivity.class, FrozenBubble.class,
        SenseSelectActivity.class};
    for (Class screen : screens) {
      ActivityController controller = open(screen);
      // The class name as the message tells which screen failed.
      assertTrue(screen.getName(), AppHost.playing());
      controller.pause();
      assertFalse(screen.getName(), AppHost.playing());
    }
  }

  @Test
  public void withTheMusicOffNoScreenPlaysIt() {
    // The setting is off before any screen opens, so no screen may even create a player.
    StartPageTest.settings().edit().putBoolean("BackgroundMusicState", false).commit();
    for (Class screen : new Class[] {StartPageActivity.class, LevelSelectActivity.class, FrozenBubble.class, SenseSelectActivity.class}) {
    open(screen);
    assertNull(screen.getName(), music.mediaPlayer);
    }
  }

  @Test
  public void aPlayerErrorReleasesThePlayerAndTheMusicCanPlayAgain() {
    open(StartPageActivity.class);
    MediaPlayer failed = music.mediaPlayer;
    // Robolectric fires the player's error listener with the server-died code. The player must end
    // in the END state, the field must be cleared, and a later playMusic must build a new player
    // that plays.
    shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
    assertTrue(shadowOf(failed).getState() == ShadowMediaPlayer.State.END);
    assertNull(music.mediaPlayer);
    music.playMusic();
    assertTrue(AppHost.playing());
  }
}
