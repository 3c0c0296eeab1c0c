/*
 * Opens the app as a launcher would: the package manager gives the launch intent, its component's
 * class is loaded by name and built through setup. The decor view is then drawn into an ARGB_8888
 * bitmap and written to target/start.png, and NATIVE graphics mode makes the drawing produce real
 * pixels.
 */
package com.lordelio.bubblefantasy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does, by the manifest's MAIN/LAUNCHER activity, and saves what it
 * shows to target/start.png. Run by name: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
  @Test
  public void start() throws Exception {
    AppHost.start();
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    // asSubclass throws ClassCastException if the launch component is not an Activity.
    Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName())
        .asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
    // Lets the music service act on the screen's start before playing() is printed.
    AppHost.idle();
    View decor = activity.getWindow().getDecorView();
    // Uses the size given by the layout from setup; a zero width or height makes createBitmap
    // throw.
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // Relative to the working directory; FileOutputStream throws if target does not exist.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Started " + screen.getSimpleName() + ", music playing: " + AppHost.playing()
        + "; its screen is in target/start.png");
  }
}
