/*
 * Helpers shared by the tests: they write and read UTF-8 files under the Robolectric external
 * storage directory and run the paused main looper. idle drains the queued main-thread work once.
 * waitFor repeats that while another thread finishes, so tests can see results posted back to the
 * main thread.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Files in the app's storage, and waiting for background work (ProgressTaskDialog's thread). */
public final class TestSupport {
    private TestSupport() {
    }

    public static File write(String name, String text) throws Exception {
        return write(name, text.getBytes(StandardCharsets.UTF_8));
    }

    public static File write(String name, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Creates missing parent folders so nested names such as "shows/s1/deep/c.srt" work; an
        // existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for up to 10 seconds and checks the condition after each idle. Running
        // out of time, or an interrupt, fails with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("condition not reached in 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
