/*
 * Drives the home screen activity, its file-chooser dialogs and IntentReceiveActivity under
 * Robolectric, touching only views, dialogs and started intents. Each test writes its files into
 * external storage through TestSupport, then calls start to grant the storage permission and build
 * the activity. After every click the main looper is idled, so that posted work runs and dialogs
 * appear before the assertions. The static helpers find the latest alert dialog and tap rows,
 * buttons, fields and spinners inside it. openedFile reads the next started intent to learn which
 * file the editor was asked to open, and the test purchase in Inventory is cleared after each
 * test.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static video.tools.easysubtitles.TestSupport.idle;
import static video.tools.easysubtitles.TestSupport.read;
import static video.tools.easysubtitles.TestSupport.write;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drasator.lib.base.PremiumManager;
import com.drasator.lib.storage.StorageAccess;
import com.inapp.billing.iab.util.Inventory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import video.tools.easysubtitles.helpers.AdvancedOperations;
import video.tools.easysubtitles.subtitles.SubtitleHistory;

/** The home screen, its file chooser and IntentReceiveActivity, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Two cues in exactly the form srt builds, so a file written with it can be compared as text
     * with a merged or saved result.
     */
    static final String SRT = srt("00:00:01,000", "00:00:02,000", "One", "00:00:03,000", "00:00:04,000", "Two");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start; the IntentReceiveActivity test never assigns it.
     */
    private EasySubtitleActivity home;

    @After
    public void clearPurchase() {
        // The test purchase is set through a static call, so it would otherwise carry over and
        // make later tests premium.
        Inventory.clearTestPurchase();
    }

    /** Start, end, text, repeated: the SRT text the app writes for these lines. */
    static String srt(String... f) {
        StringBuilder b = new StringBuilder();
        // Takes the fields three at a time and numbers cues from 1: srt("00:00:01,000",
        // "00:00:02,000", "One") gives "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n". A field count
        // that is not a multiple of three throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < f.length; i += 3)
            b.append(i / 3 + 1).append('\n').append(f[i]).append(" --> ").append(f[i + 1]).append('\n')
                    .append(f[i + 2]).append("\n\n");
        return b.toString();
    }



    static AlertDialog dialog() {
        // ShadowAlertDialog tracks the most recently shown alert dialog, so after an action this
        // returns whatever dialog that action opened, which may replace the chooser the test was
        // using.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which) {
        // which is a DialogInterface.BUTTON_* constant; idling afterwards runs any work the
        // button's handler posted.
        dialog.getButton(which).performClick();
        idle();
    }

    /** Taps the chooser row showing this text ("name/" for a folder). */
    static void tap(AlertDialog dialog, int listId, String text) {
        ListView list = dialog.findViewById(listId);
        // row fails the test when no row shows this text.
        int row = row(list, text);
        // performItemClick needs a row view, so one is built from the adapter; both position and
        // id are given as the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    static int row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // Compares each row's whole text, so a folder must be given with its trailing slash, and
        // the first matching row is used. Every row view is cast to TextView.
        for (int i = 0; i < adapter.getCount(); i++)
            if (((TextView) adapter.getView(i, null, list)).getText().toString().equals(text))
                return i;
        // fail throws, so the -1 below is never returned.
        fail("no row " + text);
        return -1;
    }

    static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void select(AlertDialog dialog, int spinnerId, int position) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
        // Idling lets any listener that reacts to the new selection run before the next step.
        idle();
    }

    static String path(String relative) {
        // Gives the absolute path the app reports for a file placed by TestSupport.write, for
        // example path("movies/a.srt") under the external storage directory.
        return new File(Environment.getExternalStorageDirectory(), relative).getAbsolutePath();
    }

    private void start() {
        // Granted before the activity is built, because setup takes it through its lifecycle up to
        // resume.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(EasySubtitleActivity.class).setup().get();
        idle();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private String openedFile() {
        // getNextStartedActivity removes the intent from the queue, so each call sees the
        // following intent or null; null lets a test assert that nothing was opened.
        Intent next = shadowOf(home).getNextStartedActivity();
        if (next == null)
            return null;
        assertEquals(SubtitleEditActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("FILENAME");
    }

    private AlertDialog operation(int item) {
        // Opens the advanced operations list and picks entry item; here entry 0 creates a new file
        // and entry 1 merges two files. The returned dialog is the one that entry opened.
        click(R.id.bAdvancedOperations);
        shadowOf(dialog()).clickOnItem(item);
        idle();
        return dialog();
    }

    @Test
    public void chooseFileOpensASubtitleAndRefusesOtherFiles() throws Exception {
        write("movies/a.srt", SRT);
        write("notes.txt", "x");
        start();
        click(R.id.bChooseFile);
        tap(dialog(), R.id.ListFileChooser, "movies/");
        tap(dialog(), R.id.ListFileChooser, "a.srt");
        assertEquals(path("movies/a.srt"), openedFile());
        // Opening a file also adds it to the history list and makes that section visible.
        assertEquals(1, ((ListView) home.findViewById(R.id.ListSubHistory)).getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.SubListHistory).getVisibility());

        click(R.id.bChooseFile);
        // A .txt file gives the loading-error toast and no editor intent.
        tap(dialog(), R.id.ListFileChooser, "notes.txt");
        assertEquals(home.getString(R.string.MsgFileErrorLoading), ShadowToast.getTextOfLatestToast());
        assertNull(openedFile());
    }

    @Test
    public void historyEntryOpensAndClearingAsksFirst() throws Exception {
        SubtitleHistory.addToHistory(app, write("a.srt", SRT).getAbsolutePath());
        start();
        ListView history = home.findViewById(R.id.ListSubHistory);
        // Row 0 is the single history entry added before start.
        history.performItemClick(null, 0, 0);
        idle();
        assertEquals(path("a.srt"), openedFile());

        click(R.id.bSubListHistoryClear);
        assertEquals(home.getString(R.string.MsgClearHistoryConfirm), shadowOf(dialog()).getMessage().toString());
        // The negative button must leave the history untouched.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, SubtitleHistory.getHistory(app).size());
        click(R.id.bSubListHistoryClear);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(SubtitleHistory.getHistory(app).isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.SubListHistory).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.NoContent).getVisibility());
    }

    @Test
    public void longPressedFolderBecomesAFavouriteListedOneLevelDeep() throws Exception {
        write("shows/a.srt", SRT);
        write("shows/s1/b.ssa", "");
        write("shows/s1/deep/c.srt", SRT);
        write("shows/readme.txt", "x");
        start();
        click(R.id.bChooseFile);
        ListView chooser = dialog().findViewById(R.id.ListFileChooser);
        int row = row(chooser, "shows/");
        // The long press goes straight to the chooser's listener. The dialog it opens is left with
        // the negative button, and the folder is still listed as a favourite after the refresh.
        chooser.getOnItemLongClickListener().onItemLongClick(chooser, null, row, row);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        click(R.id.bSubListFavRefresh);

        // The list itself, not just its adapter, has the rows.
        ListView favourites = home.findViewById(R.id.ListSubFav);
        HashSet<Object> shown = new HashSet<>();
        for (int i = 0; i < favourites.getCount(); i++)
            shown.add(favourites.getItemAtPosition(i));
        // Only subtitle files down to one folder below are listed: a.srt directly and s1/b.ssa,
        // but not deep/c.srt, and readme.txt is skipped.
        assertEquals(new HashSet<>(Arrays.asList(path("shows/a.srt"), path("shows/s1/b.ssa"))), shown);
        assertEquals(View.VISIBLE, home.findViewById(R.id.SubListFav).getVisibility());
    }

    @Test
    public void newFileIsCreatedAndOpenedButAnExistingNameIsRefused() throws Exception {
        write("subs/a.srt", SRT);
        start();
        // Spinner position 1 picks the SSA type, so the name "b" becomes subs/b.ssa. The new file
        // has an [Events] section but no Dialogue lines.
        AlertDialog dialog = operation(0);
        tap(dialog, R.id.ListFileChooser, "subs/");
        type(dialog, R.id.etFilename, "b");
        select(dialog, R.id.spSubtitleType, 1);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(path("subs/b.ssa"), openedFile());
        String made = read(new File(path("subs/b.ssa")));
        assertTrue(made.contains("[Events]") && !made.contains("Dialogue:"));

        dialog = operation(0);
        tap(dialog, R.id.ListFileChooser, "subs/");
        // With the default type the name "a" clashes with subs/a.srt: an error dialog appears, the
        // file keeps its content and nothing opens.
        type(dialog, R.id.etFilename, "a");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.MsgErrorFileExist), shadowOf(dialog()).getMessage().toString());
        assertEquals(SRT, read(new File(path("subs/a.srt"))));
        assertNull(openedFile());
    }

    @Test
    public void mergeFilesWritesTheMergedFileAndOpensIt() throws Exception {
        write("m/a.srt", SRT);
        write("m/b.srt", srt("00:00:00,500", "00:00:01,500", "Three"));
        start();
        AlertDialog dialog = operation(1);
        tap(dialog, R.id.ListFileChooser1, "m/");
        tap(dialog, R.id.ListFileChooser1, "a.srt");
        tap(dialog, R.id.ListFileChooser2, "m/");
        tap(dialog, R.id.ListFileChooser2, "b.srt");
        // With merge type 1 the output holds the cues of both files in time order, renumbered from
        // 1: Three from b.srt at 0.5 s comes first, then One and Two.
        select(dialog, R.id.spMergeType, 1);
        type(dialog, R.id.etFilename, "out.srt");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The merge finishes on another thread, so the test polls until the editor intent is
        // queued. peek leaves the intent in place for openedFile.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(path("m/out.srt"), openedFile());
        assertEquals(srt("00:00:00,500", "00:00:01,500", "Three", "00:00:01,000", "00:00:02,000", "One",
                "00:00:03,000", "00:00:04,000", "Two"), read(new File(path("m/out.srt"))));
    }

    @Test
    public void sharedFileOpensInTheEditorAndJoinsTheHistory() throws Exception {
        File file = write("in/a.srt", SRT);
        // A file Uri opens the editor with the file's absolute path, finishes the receiver and
        // becomes the only history entry.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        IntentReceiveActivity receiver = Robolectric.buildActivity(IntentReceiveActivity.class, view).setup().get();
        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(SubtitleEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), next.getStringExtra("FILENAME"));
        assertTrue(receiver.isFinishing());
        assertEquals(Collections.singletonList(file.getAbsolutePath()), SubtitleHistory.getHistory(app));

        // another scheme only closes the screen
        view.setData(Uri.parse("content://other/b.srt"));
        receiver = Robolectric.buildActivity(IntentReceiveActivity.class, view).setup().get();
        assertTrue(receiver.isFinishing());
        assertEquals(null, shadowOf(receiver).getNextStartedActivity());
        // The content Uri leaves the history as it was.
        assertEquals(Collections.singletonList(file.getAbsolutePath()), SubtitleHistory.getHistory(app));
    }

    @Test
    public void helpShowsThePageFromTheAssets() throws Exception {
        start();
        click(R.id.bHelp);
        WebView page = dialog().findViewById(R.id.webview);
        assertEquals("file:///android_asset/help/index.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset also proves the help page exists; a missing file throws IOException.
        home.getAssets().open("help/index.html").close();
    }

    @Test
    public void premiumPurchaseIsRefusedByTheBillingStandIn() {
        start();
        click(R.id.bPremium);
        // The premium dialog fragment is looked up by its tag.
        DialogFragment premium = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        WebView page = premium.getView().findViewById(R.id.webview);
        assertEquals("file:///android_asset/help/premium_intro.html", shadowOf(page).getLastLoadedUrl());
        premium.getView().findViewById(R.id.bPremiumGo).performClick();
        idle();
        // Buying goes through a confirmation dialog; confirming it ends here with the
        // purchase-error toast.
        assertEquals(home.getString(R.string.OperationsUpgradeMessage), shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.MsgFeedbackPurchaseError), ShadowToast.getTextOfLatestToast());
        // A second tap must build a new confirmation dialog instead of reusing the refused one.
        AlertDialog refused = dialog();
        premium.getView().findViewById(R.id.bPremiumGo).performClick();
        idle();
        assertNotSame(refused, dialog());
        assertEquals(home.getString(R.string.OperationsUpgradeMessage), shadowOf(dialog()).getMessage().toString());
        // advancedOperations is private and is read by reflection. Both it and PremiumManager must
        // still report no premium, status 0.
        AdvancedOperations operations = ReflectionHelpers.getField(home, "advancedOperations");
        assertFalse(operations.isPremium());
        assertEquals(0, PremiumManager.getPremiumStatus(app));
    }

    @Test
    public void purchasedPremiumHidesThePremiumButton() {
        // Set before start so that the purchase is already present while the activity is being set
        // up.
        Inventory.setTestPurchase(AdvancedOperations.PREMIUM_SKU);
        start();
        assertEquals(View.GONE, home.findViewById(R.id.bPremium).getVisibility());
    }

    @Test
    public void storageAccessKeepsTheGrantedTree() {
        start();
        click(R.id.bStorageAccess);
        assertEquals(home.getString(R.string.MsgSDCardPermissionsInfo), shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button starts an ACTION_OPEN_DOCUMENT_TREE request with code 2939.
        // Returning RESULT_OK with a tree Uri to that request must store the same Uri in
        // StorageAccess.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        assertEquals(2939, request.requestCode);
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree, StorageAccess.getTreeUri(app));
    }
}
