package com.belvito.umirides;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start command (README), not a test of jobs: does the host's part. With the backend replacement running, it
 * launches the app through its manifest's launcher, follows the screens the app opens until it settles, prints the
 * screen shown and writes a screenshot. -Dstart.phone=+47... starts with that backend customer already signed in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTestBase {

    @Test
    public void start() throws Exception {
        String phone = System.getProperty("start.phone", "");
        if (!phone.isEmpty()) signIn(phone);
        Context app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StringBuilder shown = new StringBuilder();
        Activity screen = null;
        long settled = 0;
        long realSettled = 0;
        // Settled: no new screen for 5 s of the app's clock and 3 s of real time (for the backend's answers).
        while (next != null || SystemClock.uptimeMillis() < settled || System.currentTimeMillis() < realSettled) {
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                settled = SystemClock.uptimeMillis() + 5000;
                realSettled = System.currentTimeMillis() + 3000;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                shown.append("Asked the system for: ").append(next).append('\n');
                next = null;
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File(System.getProperty("start.screenshot", "target/start-screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shown.append("Screen shown: ").append(screen.getClass().getSimpleName()).append("\nScreenshot: ").append(png).append('\n');
        // Read by start.sh: a forked JVM's stdout can reach Maven mixed with Robolectric's native output.
        Files.write(Paths.get("target", "start-screen.txt"), shown.toString().getBytes(StandardCharsets.UTF_8));
    }
}
