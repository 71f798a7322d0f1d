package com.solranex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.solranex.videoeditor.util.MyConstants;
import com.solranex.videoeditor.view.MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Moves through the app's screens as a user does, and makes and reads videos with ffmpeg.
 */
class Screens {

    /** Starts the screen that `from` has just asked for, with the intent it built. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a screen from the home screen's button, picking a video first where one is given. */
    static <T extends Activity> T fromHome(int button, Class<T> screen, File picked) {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (picked == null) {
            home.findViewById(button).performClick();
        } else {
            pick(home, button, picked);
        }
        return next(home, screen);
    }

    /** Taps the view that asks for a video, and answers the pick with the file. */
    static void pick(Activity screen, int view, File file) {
        screen.findViewById(view).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Empties VIDEO_PATH and returns it. */
    static File emptyVideoFolder() throws IOException {
        File dir = new File(MyConstants.VIDEO_PATH);
        run("rm", "-rf", dir.getPath());
        assertTrue(dir.mkdirs());
        return dir;
    }

    /** Runs the main looper until the condition holds, while ffmpeg works on its own thread. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A one-second clip with a test picture and, if asked, a tone. */
    static File makeVideo(File dir, String name, String size, boolean audio) throws IOException {
        File file = new File(dir, name);
        String picture = "testsrc=size=" + size + ":duration=1:rate=10";
        run(audio
                ? new String[]{"ffmpeg", "-y", "-f", "lavfi", "-i", picture, "-f", "lavfi", "-i", "sine=duration=1",
                "-c:v", "libx264", "-c:a", "aac", "-shortest", file.getPath()}
                : new String[]{"ffmpeg", "-y", "-f", "lavfi", "-i", picture, "-c:v", "libx264", file.getPath()});
        return file;
    }

    /** One line per stream: its type, then width and height for video, e.g. "video,320,120". */
    static String probe(String path) throws IOException {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "csv=p=0", path).trim();
    }

    private static String run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes());
        try {
            assertEquals(Arrays.toString(command) + "\n" + output, 0, process.waitFor());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return output;
    }
}
