/*
 * Handles a shared file intent without a screen of its own; data whose scheme is not file finishes
 * the activity at once. The path is opened with a new FilePicker and an AdvancedOperations whose
 * billing is set up first, and the activity finishes when the picker finishes or is cancelled. The
 * same path is added to the subtitle history.
 */
package video.tools.easysubtitles;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import video.tools.easysubtitles.helpers.AdvancedOperations;
import video.tools.easysubtitles.helpers.FilePicker;
import video.tools.easysubtitles.subtitles.SubtitleHistory;

public class IntentReceiveActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("ES_INTENTRECEIVE_ACTIVITY", "Shared intent received");
        Intent l_intent = getIntent();
        if (!ContentResolver.SCHEME_FILE.equals(l_intent.getScheme())) {
            finish();
            return;
        }

        AdvancedOperations advancedOperations = new AdvancedOperations();
        advancedOperations.attach(this);
        advancedOperations.setupBilling();

        FilePicker l_subtitleOpener = new FilePicker(this, new FilePicker.FilePickerListener() {
            @Override
            public void onFinished() {
                finish();
            }

            @Override
            public void onCancelled() {
                finish();
            }
        });
        l_subtitleOpener.openFile(l_intent.getData().getPath(), advancedOperations);

        SubtitleHistory.addToHistory(this, l_intent.getData().getPath());
    }
}
