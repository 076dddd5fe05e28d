/*
 * Starts the home screen under Robolectric with both storage permissions granted and lets the main
 * looper run what start-up posted. It then prints the visible view tree with ids, texts and
 * content descriptions, and saves a PNG of the decor view. Native graphics mode is what lets
 * drawing into the Canvas produce real pixels.
 */
package video.tools.easysubtitles;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on its host, Robolectric: `mvn test -Dtest=AppStart`. Grants the storage permission as a
 * user would, launches EasySubtitleActivity, prints the views on the screen and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        EasySubtitleActivity activity = Robolectric.buildActivity(EasySubtitleActivity.class).setup().get();
        // Runs posted work, so the printed tree and the picture show the screen after start-up
        // tasks rather than before them.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle() + " ==");
        print(decor, "");
        // Bitmap.createBitmap rejects a zero width or height, so this relies on setup() having
        // laid out the decor.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/app-start.png");
    }

    private static void print(View view, String indent) {
        // A hidden view is left out together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() > 0) {
            // Ids that are not resource entries, such as ones generated at run time, make the
            // lookup throw; the line is then printed without a name.
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            line += " \"" + ((TextView) view).getText() + "\"";
        if (view.getContentDescription() != null)
            line += " [" + view.getContentDescription() + "]";
        System.out.println(line);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
