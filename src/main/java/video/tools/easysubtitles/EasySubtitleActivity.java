/*
 * Main screen that lists recently opened subtitle files and subtitle files found in favorite
 * folders, and opens a chosen one through one shared FilePicker together with an
 * AdvancedOperations instance. initViews creates both helpers, wires every button and then calls
 * refreshLists. Picker callbacks, history clearing and most activity results end in refreshLists,
 * which rebuilds both lists and toggles the empty-state panel. On Android 6 and later, without the
 * external storage write permission, the screen hands over to PermissionsActivity and finishes
 * before the remaining buttons are wired.
 */
package video.tools.easysubtitles;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.drasator.lib.base.BaseActivity;
import com.drasator.lib.base.FragmentHelper;
import com.drasator.lib.data.FavoriteProvider;
import com.drasator.lib.dialog.ConfirmDialog;
import com.drasator.lib.storage.StorageAccess;

import java.io.File;
import java.util.ArrayList;

import video.tools.easysubtitles.helpers.AdvancedOperations;
import video.tools.easysubtitles.helpers.FilePicker;
import video.tools.easysubtitles.dialogs.FileOpenDialog;
import video.tools.easysubtitles.dialogs.HelpDialog;
import video.tools.easysubtitles.dialogs.PremiumFragment;
import video.tools.easysubtitles.subtitles.HistoryAdapter;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHistory;

public class EasySubtitleActivity extends BaseActivity {

    private ListView historyList;

    private ListView favoritesList;

    /**
     * Both lists use HistoryAdapter; refreshLists replaces their contents, and item clicks read
     * the path back with getItem.
     */
    HistoryAdapter   historyAdapter;

    HistoryAdapter favoritesAdapter;

    /**
     * Used by every open path (history, favorites, file dialog, advanced operations); its listener
     * refreshes the lists when it finishes or is cancelled.
     */
    FilePicker subtitleOpener;

    /**
     * Created in initViews and passed to each openFile call and to the premium dialog; its premium
     * state decides whether the premium button is shown.
     */
    private AdvancedOperations advancedOperations;


    // Adds supported subtitle files below l_path, descending at most l_depth directory levels
    private void collectSubtitles(ArrayList<String> l_subtitles, String l_path, int l_depth) {
        try {
            File l_base = new File(l_path);

            // A missing path or a plain file adds nothing.
            if (!l_base.exists() || !l_base.isDirectory())
                return;

            // listFiles gives null when the directory can't be read; the loop then throws, and the
            // catch below logs it and keeps the paths added earlier.
            File[] l_files = l_base.listFiles();
            for (File l_file: l_files) {
                // Directories are entered only while depth remains; at depth 0 a directory is
                // instead tested by name like a file. Example: refreshLists passes depth 1, so
                // files in a favorite folder and in its direct subfolders are collected, but
                // nothing deeper.
                if (l_file.isDirectory() && l_depth > 0)
                    collectSubtitles(l_subtitles, l_file.getAbsolutePath(), l_depth - 1);
                else if (SubtitleFile.isSupported(l_file.getName()))
                    l_subtitles.add(l_file.getAbsolutePath());
            }
        } catch (Exception ex) {
            Log.e("ES_EASYSUBTITLES_A", "Exception", ex);
        }
    }

    /**
     * Rebuilds both lists from storage on each call: history comes from SubtitleHistory, favorites
     * from scanning each favorite folder. An adapter is updated only when its list has entries, so
     * an emptied list keeps its old rows but its section is hidden.
     */
    private void refreshLists() {
        ArrayList<String> l_history = SubtitleHistory.getHistory(this);
        if (l_history.size() > 0) {
            historyAdapter.setHistory(l_history);
            historyAdapter.notifyDataSetChanged();
            findViewById(R.id.SubListHistory).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SubListHistory).setVisibility(View.GONE);
        }

        ArrayList<String> l_favoriteList = FavoriteProvider.getFavoriteList(this);
        ArrayList<String> l_favorites    = new ArrayList<String>();
        for (int l_loop = 0; l_loop < l_favoriteList.size(); l_loop++)
            collectSubtitles(l_favorites , l_favoriteList.get(l_loop), 1);

        if (l_favorites.size() > 0) {
            favoritesAdapter.setHistory(l_favorites);
            favoritesAdapter.notifyDataSetChanged();
            findViewById(R.id.SubListFav).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.SubListFav).setVisibility(View.GONE);
        }

        // The help panel appears only when both lists are empty; its HTML comes from a string
        // resource and is loaded into the WebView each time.
        if (l_favorites.size() <= 0 && l_history.size() <= 0) {
            findViewById(R.id.NoContent).setVisibility(View.VISIBLE);

            String html = getResources().getString(R.string.MsgNoContentHelp);
            WebView webView = (WebView) findViewById(R.id.wvNoContentHelp);
            webView.loadData(html, "text/html", null);
        } else {
            findViewById(R.id.NoContent).setVisibility(View.GONE);
        }
    }

    /**
     * A selected file goes through the shared FilePicker, whose listener refreshes the lists; only
     * cancellation refreshes here directly.
     */
    private void showFileOpenDialog() {
        FileOpenDialog l_opener = new FileOpenDialog(this, new FileOpenDialog.OpenListener() {
            @Override
            public void onCancelled() {
                refreshLists();
            }

            @Override
            public void onFileSelected(String path) {
                subtitleOpener.openFile(path, advancedOperations);
            }
        });

        l_opener.show();
    }

    /**
     * History is cleared only after the user confirms, then the lists are refreshed so the empty
     * history section is hidden.
     */
    private void confirmClearHistory() {
        ConfirmDialog l_dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                SubtitleHistory.clearHistory(getHostActivity());
                refreshLists();
            }

            @Override
            public void onCancel() {
            }
        });

        l_dialog.setTexts(
                R.string.ClearHistory,
                R.string.MsgClearHistoryConfirm,
                R.string.Yes,
                R.string.Cancel
        ).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_easysubtitles;
    }

    @Override
    protected void initViews() {
        // The helper is attached to this activity before it is handed to setPremium and to the
        // handlers below.
        advancedOperations = new AdvancedOperations();
        advancedOperations.attach(getHostActivity());
        advancedOperations.isPremium();
        setPremium(advancedOperations);

        subtitleOpener  = new FilePicker(getHostActivity(), new FilePicker.FilePickerListener() {
            @Override
            public void onFinished() {
               refreshLists();
            }

            @Override
            public void onCancelled() {
               refreshLists();
            }
        });

        historyList = (ListView) findViewById(R.id.ListSubHistory);
        historyAdapter = new HistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        // A click reopens the stored path; each adapter item is the path string.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long arg) {
                subtitleOpener.openFile((String) historyAdapter.getItem(position), advancedOperations);
            }
        });

        favoritesList = (ListView) findViewById(R.id.ListSubFav);
        favoritesAdapter = new HistoryAdapter(this);
        favoritesList.setAdapter(favoritesAdapter);
        favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long arg) {
                subtitleOpener.openFile((String) favoritesAdapter.getItem(position), advancedOperations);
            }
        });

        findViewById(R.id.bAdvancedOperations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set on each click just before show, so a subtitle changed by the
                // advanced operations is reopened through the shared picker.
                advancedOperations.setListener(new AdvancedOperations.AdvancedOperationsListener() {
                    @Override
                    public void onSubtitleChanged(SubtitleFile file) {
                        subtitleOpener.openFile(file.getPath(), advancedOperations);
                    }
                });
                advancedOperations.show();
            }
        });

        // The storage button starts ACTION_OPEN_DOCUMENT_TREE, which exists from Android 5, so the
        // button is hidden below that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.bStorageAccess).setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without write permission, PermissionsActivity takes over; the return skips the
                // rest of setup, including the first refreshLists.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, PermissionsActivity.class));
                    finish();
                    return;
                } else {
                    Log.v("ES_EASYSUBTITLES_A", "Filesystem permission is granted");
                }
            }

            findViewById(R.id.bStorageAccess).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog l_dialog = new ConfirmDialog(getHostActivity(), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            // 2939 is the request code onActivityResult matches to store the
                            // granted tree.
                            startActivityForResult(intent, 2939);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    l_dialog.setTexts(
                            R.string.SDCardPermissions,
                            R.string.MsgSDCardPermissionsInfo,
                            R.string.SDCardPermissionsGo,
                            R.string.Cancel
                    ).show();
                }
            });
        }


        findViewById(R.id.bChooseFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFileOpenDialog();
            }
        });

        findViewById(R.id.bHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new HelpDialog(getHostActivity()).show();
            }
        });

        // Premium users get no premium button; others open PremiumFragment, which reports back to
        // advancedOperations.
        if (advancedOperations.isPremium()) {
            ((ImageButton) findViewById(R.id.bPremium)).setVisibility(View.GONE);
        } else {
            ((ImageButton) findViewById(R.id.bPremium)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentHelper.showDialog(getHostActivity(), new PremiumFragment().setPremiumListener(advancedOperations));
                }
            });
        }

        findViewById(R.id.bSubListFavRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLists();
            }
        });

        findViewById(R.id.bSubListHistoryClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearHistory();
            }
        });


        // Fills the lists once all views and adapters are ready.
        refreshLists();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2939: result of the storage tree picker
        if (requestCode == 2939 && resultCode == RESULT_OK) {
            Uri treeUri = data.getData();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The read and write grant is made persistable so it stays valid after the app
                // restarts, and the tree URI is saved through StorageAccess for later file access.
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                StorageAccess.setTreeUri(this, treeUri);
            }
        } else {
            // Any other result, including a cancelled tree picker, only refreshes the lists.
            Log.d("ES_EASYSUBTITLES_A", "Return to home");
            refreshLists();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A granted permission is only logged; nothing else reacts here.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("ES_EASYSUBTITLES_A","Permission: "+permissions[0]+ "was "+ grantResults[0]);
        }
    }
}
