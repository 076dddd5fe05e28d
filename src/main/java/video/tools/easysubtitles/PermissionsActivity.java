/*
 * Screen that asks for the external storage write permission, reached from EasySubtitleActivity
 * when that permission is missing. Its one button calls requestPermission, which on Android 6 and
 * later either ends the process once the permission is held or shows the system request with code
 * 1. Below Android 6 the button does nothing.
 */
package video.tools.easysubtitles;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import com.drasator.lib.base.BaseActivity;

public class PermissionsActivity extends BaseActivity {

    private void requestPermission() {
        // Runtime permissions exist only from Android 6; on older versions the permission is
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {
                Log.v("CPM_PERMISSIONS", "AccountsGet permission is granted");

                // Permission granted: end the whole process
                finish();
                Process.killProcess(Process.myPid());
                System.exit(1);
            } else {
                Log.v("CPM_PERMISSIONS", "AccountsGet permission is refused");
                // onRequestPermissionsResult does not check request code 1 and reacts to any
                // answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permissions;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.bGivePermissions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The length check covers an empty result array, which the system returns when the request
        // is interrupted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("CPM_PERMISSIONS","Permission: " + permissions[0] + "was " + grantResults[0]);
        }

        // Checks again after an answer: a grant ends the process, and a refusal leads to another
        // request, unless the user chose never to be asked again; then the button asks.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            requestPermission();
    }
}
