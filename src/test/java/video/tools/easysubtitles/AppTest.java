/*
 * Three Robolectric checks of start-up. With write permission, the home screen shows only the
 * no-content help. Without it, home hands over to PermissionsActivity, whose request is repeated
 * or not depending on the rationale flag. The app also runs under EasySubtitles.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The app starts, asks for storage, and runs under its own application class. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void homeScreenWithoutContentShowsHelp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EasySubtitleActivity activity = Robolectric.buildActivity(EasySubtitleActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.NoContent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.SubListHistory).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.SubListFav).getVisibility());
        WebView help = activity.findViewById(R.id.wvNoContentHelp);
        // The help text is the MsgNoContentHelp string loaded as data into the WebView, which the
        // shadow records.
        assertEquals(activity.getString(R.string.MsgNoContentHelp), shadowOf(help).getLastLoadData().data);
    }

    @Test
    public void withoutPermissionThePermissionScreenAsksAgain() {
        EasySubtitleActivity home = Robolectric.buildActivity(EasySubtitleActivity.class).setup().get();
        // Nothing is granted in this test, so home must start PermissionsActivity and finish
        // itself.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        permissions.findViewById(R.id.bGivePermissions).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // A refusal, as the framework delivers it, asks again.
        ReflectionHelpers.setField(permissions, "mHasCurrentPermissionsRequest", false);
        // With the pending-request flag cleared above and the rationale answering true, the
        // refusal below must lead to a new request, seen as a different request object.
        shadowOf(permissions.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // -1 is PackageManager.PERMISSION_DENIED.
        permissions.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{-1});
        assertTrue(shadowOf(permissions).getLastRequestedPermission() != request);
        request = shadowOf(permissions).getLastRequestedPermission();

        // After "don't ask again", or an interrupted request, the screen waits for its button.
        ReflectionHelpers.setField(permissions, "mHasCurrentPermissionsRequest", false);
        shadowOf(permissions.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        // Neither this refusal nor the empty result on the next line may start a request, which
        // the identity check then confirms.
        permissions.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{-1});
        permissions.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(shadowOf(permissions).getLastRequestedPermission() == request);
    }

    @Test
    public void applicationIsEasySubtitles() {
        // Robolectric builds the application class named in the manifest, so this checks that the
        // manifest points at EasySubtitles.
        assertTrue(RuntimeEnvironment.getApplication() instanceof EasySubtitles);
    }
}
