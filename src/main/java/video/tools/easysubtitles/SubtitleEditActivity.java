/*
 * Runs the subtitle editor screen. It loads the subtitle named by the launching intent's FILENAME
 * extra, or restores it from the saved store, and shows its lines in a list fragment. Tool
 * fragments go one at a time into a tool frame. A single SubtitleHost built in initViews is the
 * handle through which the list, tools, selection, undo history and actions reach the subtitle,
 * selection, undo manager, video player and AdvancedOperations helper. Each file operation sets
 * its own listener on that shared helper just before the call that reports to it. State written in
 * saveState under SAV_SUB, SAV_POS, SAV_SEL and SAV_CMD_HIST is read back in initViews, and a
 * video player fragment appears whenever a video path is known for the subtitle.
 */
package video.tools.easysubtitles;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import com.drasator.lib.base.BaseActivity;
import com.drasator.lib.base.KeyValueStore;
import com.drasator.lib.dialog.ConfirmDialog;
import com.tools.async.progress.ProgressTask;
import com.tools.async.progress.ProgressTaskDialog;
import video.tools.easysubtitles.ads.AdManager;
import video.tools.easysubtitles.commands.DeleteLinesAction;
import video.tools.easysubtitles.commands.SaveFileAction;
import video.tools.easysubtitles.commands.UndoManager;
import video.tools.easysubtitles.fragments.AddItemTool;
import video.tools.easysubtitles.fragments.EncodingTool;
import video.tools.easysubtitles.fragments.ModifyLineTool;
import video.tools.easysubtitles.fragments.MultiSelectTool;
import video.tools.easysubtitles.fragments.ReplaceTool;
import video.tools.easysubtitles.fragments.SearchTool;
import video.tools.easysubtitles.fragments.ShiftTimesTool;
import video.tools.easysubtitles.fragments.SmartSyncTool;
import video.tools.easysubtitles.fragments.SubtitleListFragment;
import video.tools.easysubtitles.fragments.ToolFragment;
import video.tools.easysubtitles.fragments.VideoPlayerFragment;
import video.tools.easysubtitles.helpers.AdvancedOperations;
import video.tools.easysubtitles.helpers.VideoLocator;
import video.tools.easysubtitles.dialogs.StyleEditDialog;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHost;
import video.tools.easysubtitles.subtitles.SubtitleLine;
import video.tools.easysubtitles.subtitles.SubtitleSelection;
import video.tools.easysubtitles.subtitles.VideoPlayerHost;

/**
 * Relies on BaseActivity for the layout hook, the key-value store used across recreation, the
 * fragment show/remove helpers, the drawer-free activity plumbing and the premium and ad hooks
 * used in initViews.
 */
public class SubtitleEditActivity extends BaseActivity {

    /**
     * The subtitle being edited. Save As and Rename replace it with the SubtitleFile their
     * callback reports, and the list fragment is then pointed at the replacement.
     */
    SubtitleFile subtitle;

    /**
     * The tool currently in the tool frame, or null before the first showTool; showTool removes it
     * before adding the next one.
     */
    ToolFragment toolFragment;
    SubtitleListFragment subtitleList;

    // Internal data
    SubtitleHost editorContext;
    /**
     * Selected lines, shared with the list, the tools, the video player listener and the style
     * dialog through editorContext.
     */
    SubtitleSelection selection;
    VideoPlayerHost videoPlayer;
    /**
     * Undo/redo stack. Its change listener toggles the Undo and Redo button containers, and
     * loadSubtitle clears it after each read from disk.
     */
    UndoManager commandHistory;
    /**
     * Lines read by the background load, kept here so the UI-thread runnable can hand them to the
     * subtitle.
     */
    ArrayList<SubtitleLine> lines;
    /**
     * Helper for save-as, split, rename, delete, video association and merge; its isPremium result
     * also gates several buttons and the host's isReady.
     */
    AdvancedOperations fileManager;

    // True if video is playing
    boolean videoPlaying;

    // True unless the app runs with the tablet layout
    boolean isTablet;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subtitleedit;
    }

    /**
     * Stores the subtitle, the first visible list row, the selection and the undo history so
     * initViews can restore them when the activity is recreated.
     */
    @Override
    protected void saveState(KeyValueStore store) {
        store.put("SAV_SUB", subtitle);
        store.put("SAV_POS",
                subtitleList.getListView().getFirstVisiblePosition());
        store.put("SAV_SEL", selection);
        store.put("SAV_CMD_HIST", commandHistory);
    }

    /**
     * Builds the editor in order: helper and ads, then the subtitle and history (new or restored),
     * the shared host, the selection, the list fragment, every button listener, the video player
     * and finally the starting encoding tool.
     */
    @Override
    protected void initViews() {
        fileManager = new AdvancedOperations();
        fileManager.attach(this);
        // Registers the helper as the premium provider; its answer gates undo, redo, multi-select,
        // search, replace, style changes and the host's isReady.
        setPremium(fileManager);
        AdManager adFragment = new AdManager();
        adFragment.setEnabled(true);
        setAdFragment(adFragment, R.id.ads_frame, 2);

        // No saved subtitle means a fresh start, so the file name is read from the intent's
        // FILENAME extra.
        if (getStore().getEntry("SAV_SUB") == null) {
            subtitle = SubtitleFile.create(getIntent().getExtras().getString(
                    "FILENAME"), this);
            // If the file can't be opened as a subtitle, the activity finishes before any list,
            // listener or player is set up.
            if (subtitle == null) {
                finish();
                return;
            }
            // Starts the background read. A restored subtitle skips this because it already holds
            // its lines.
            loadSubtitle();
        } else {
            subtitle = (SubtitleFile) getStore().getEntry("SAV_SUB").getValue();
        }

        // The history is restored only together with a saved subtitle; a fresh start gets an empty
        // UndoManager.
        if (getStore().getEntry("SAV_SUB") == null) {
            commandHistory = new UndoManager();
        } else {
            commandHistory = (UndoManager) getStore().getEntry("SAV_CMD_HIST")
                    .getValue();
        }

        if (getResources().getInteger(R.integer.Tablet) > 0) {
            isTablet = false;
        } else {
            isTablet = true;
        }

        // Tools, actions, the selection and the history reach this activity only through this
        // host. Its getters read the fields at call time, so a subtitle replaced by Save As or a
        // player rebuilt by setupVideo is what callers see next.
        editorContext = new SubtitleHost() {

            @Override
            public UndoManager getUndoManager() {
                return commandHistory;
            }

            @Override
            public void reload() {
                // Removes the current tool and detaches the selection listener, so the selection
                // no longer reports to a tool that has gone away.
                removeFragment(toolFragment, R.id.tool_frame, true);
                selection.setListener(null);
            }

            // Rereads the file from disk through loadSubtitle, which also clears the modified flag
            // and the undo history.
            @Override
            public void invalidate() {
                loadSubtitle();
            }

            // Goes through refreshList, so callers on any thread get the list refreshed on the UI
            // thread.
            @Override
            public void refresh() {
                refreshList();
            }

            @Override
            public SubtitleSelection getSelection() {
                return selection;
            }

            @Override
            public SubtitleFile getSubtitleFile() {
                return subtitle;
            }

            @Override
            public Context getContext() {
                return getHostActivity();
            }

            // Tools ask this before premium-only work; it simply reports the helper's premium
            // state.
            @Override
            public boolean isReady() {
                return fileManager.isPremium();
            }

            @Override
            public VideoPlayerHost getVideoPlayer() {
                return videoPlayer;
            }

            @Override
            public ListView getListView() {
                return subtitleList.getListView();
            }

            @Override
            public AdvancedOperations getEncodingHelper() {
                return fileManager;
            }
        };

        // The host above was built before this field is set; that works because its getSelection
        // reads the field on each call.
        if (getStore().getEntry("SAV_SEL") == null) {
            selection = new SubtitleSelection();
        } else {
            selection = (SubtitleSelection) getStore().getEntry("SAV_SEL")
                    .getValue();
        }
        // A selection and history restored from the store are re-attached to the new host, because
        // the old host belonged to the previous activity instance.
        selection.setHost(editorContext);
        commandHistory.setHost(editorContext);

        // The list fragment gets the subtitle and host before it is shown, and a saved
        // first-visible row becomes its scroll position.
        subtitleList = new SubtitleListFragment();
        subtitleList.setSubtitle(subtitle);
        subtitleList.setHost(editorContext);

        if (getStore().getEntry("SAV_POS") != null) {
            subtitleList.scrollTo((Integer) getStore().getEntry("SAV_POS")
                    .getValue());
        }

        showFragment(subtitleList, R.id.content_frame, false);

        // Edit menu
        findViewById(R.id.bEditUndo)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Undo and redo do nothing without premium, even when their buttons are
                        // visible.
                        if (fileManager.isPremium()) {
                            commandHistory.undo();
                        }
                    }
                });

        findViewById(R.id.bEditRedo)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (fileManager.isPremium()) {
                            commandHistory.redo();
                        }
                    }
                });

        // Shows each button container only while its count is above zero. For example,
        // onChanged(2, 0) shows Undo and hides Redo, and onChanged(0, 0) after a reload hides
        // both.
        commandHistory.setListener(new UndoManager.ChangeListener() {

            @Override
            public void onChanged(int undo, int redo) {
                if (undo > 0) {
                    findViewById(R.id.bEditUndoContainer).setVisibility(
                            View.VISIBLE);
                } else {
                    findViewById(R.id.bEditUndoContainer).setVisibility(
                            View.GONE);
                }

                if (redo > 0) {
                    findViewById(R.id.bEditRedoContainer).setVisibility(
                            View.VISIBLE);
                } else {
                    findViewById(R.id.bEditRedoContainer).setVisibility(
                            View.GONE);
                }
            }
        });

        // Main menu
        findViewById(R.id.bSubEditEncoding)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each tool button builds a new tool, binds it to the shared host and
                        // passes it to showTool, which takes the previous tool out of the frame
                        // first.
                        showTool(new EncodingTool().setHost(editorContext));
                    }
                });

        findViewById(R.id.bSubEditShiftTimes)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showTool(new ShiftTimesTool().setHost(editorContext));
                    }
                });

        findViewById(R.id.bSubEditAddItem)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showTool(new AddItemTool().setHost(editorContext));
                    }
                });

        findViewById(R.id.bSubEditSmartSync)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showTool(new SmartSyncTool().setHost(editorContext));
                    }
                });

        findViewById(R.id.bSubEditModifyLine)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showTool(new ModifyLineTool().setHost(editorContext));
                    }
                });

        findViewById(R.id.bSubEditMultiSelect)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Multi-select, search and replace open only with premium; otherwise the
                        // tap is ignored.
                        if (fileManager.isPremium()) {
                            showTool(new MultiSelectTool().setHost(editorContext));
                        }
                    }
                });

        findViewById(R.id.bSubEditSearch)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (fileManager.isPremium()) {
                            showTool(new SearchTool().setHost(editorContext));
                        }
                    }
                });

        findViewById(R.id.bSubEditReplace)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (fileManager.isPremium()) {
                            showTool(new ReplaceTool().setHost(editorContext));
                        }
                    }
                });

        // File menu
        findViewById(R.id.bSave)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Saving runs as an action attached to the host, which reaches the
                        // subtitle and file through it.
                        new SaveFileAction().attach(editorContext);
                    }
                });

        findViewById(R.id.bSaveAs)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // "Save As" goes through saveSubtitleAs, which calls fileManager.save.
                        saveSubtitleAs();
                    }
                });

        findViewById(R.id.bSplit)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // "Split" goes through splitSubtitle, which calls fileManager.split.
                        splitSubtitle();
                    }
                });

        findViewById(R.id.bRename)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // "Rename" goes through renameSubtitle, which calls fileManager.rename.
                        renameSubtitle();
                    }
                });

        findViewById(R.id.bDelete)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On success, deleteSubtitle shows a toast and finishes the activity; on
                        // failure the editor stays open.
                        deleteSubtitle();
                    }
                });

        // Main menu
        findViewById(R.id.bSubEditDeleteLines)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Line deletion runs as an action on the host, which reads the current
                        // selection through it.
                        new DeleteLinesAction().attach(editorContext);
                    }
                });

        findViewById(R.id.bVideoAssociate)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        associateVideo();
                    }
                });

        findViewById(R.id.bMerge)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mergeSubtitles();
                    }
                });

        // Formats without style support hide the style button, so changeStyle is reachable only
        // for files that support styles.
        if (subtitle.supportsStyles()) {
            findViewById(R.id.bSubEditChangeStyle)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            changeStyle();
                        }
                    });
        } else {
            findViewById(R.id.bSubEditChangeStyle).setVisibility(View.GONE);
        }

        // Video setup must follow the subtitle list setup, because the player listener and the
        // menu read subtitleList and the video path.
        setupVideo(false);

        // Opens the encoding tool as the starting tool, so toolFragment is set once initViews
        // completes.
        showTool(new EncodingTool().setHost(editorContext));
    }

    /**
     * When the helper reports a new SubtitleFile, it becomes the edited subtitle, and the list is
     * switched to it and refreshed, so later saves and tools act on the new file.
     */
    public void saveSubtitleAs() {
        fileManager.setListener(new AdvancedOperations.AdvancedOperationsListener() {

            @Override
            public void onSubtitleChanged(SubtitleFile sub) {
                subtitle = sub;
                subtitleList.setSubtitle(subtitle);
                refreshList();
            }
        });
        fileManager.save(subtitle);
    }

    public void splitSubtitle() {
        // Installs a listener with an empty body, so the outcome of the split changes nothing in
        // this editor.
        fileManager.setListener(new AdvancedOperations.ResultListener() {

            @Override
            public void onResult(boolean success) {
            }
        });
        fileManager.split(subtitle);
    }

    /**
     * Handled like Save As: the renamed SubtitleFile from the callback replaces the edited one and
     * the list shows it.
     */
    public void renameSubtitle() {
        fileManager.setListener(new AdvancedOperations.AdvancedOperationsListener() {

            @Override
            public void onSubtitleChanged(SubtitleFile sub) {
                subtitle = sub;
                subtitleList.setSubtitle(subtitle);
                refreshList();
            }
        });
        fileManager.rename(subtitle);
    }

    /**
     * A successful delete ends the editor, since the file it edits is gone; a failed one only
     * shows an error toast.
     */
    public void deleteSubtitle() {
        fileManager.setListener(new AdvancedOperations.ResultListener() {

            @Override
            public void onResult(boolean success) {
                if (success) {
                    Toast.makeText(getHostActivity(),
                            getString(R.string.MsgSubtitleDeleted),
                            Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(getHostActivity(),
                            getString(R.string.MsgSubtitleDeletedError),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        fileManager.delete(subtitle);
    }

    public void associateVideo() {
        fileManager.setListener(new AdvancedOperations.ResultListener() {

            // The success flag is not checked. The player is rebuilt whenever the subtitle ends up
            // with a video path after association.
            @Override
            public void onResult(boolean success) {
                if (subtitle.getVideoPath() != null) {
                    // Rebuilding with autoPlay false shows the player paused, sets videoPlaying to
                    // false and so lets the Play menu item show.
                    setupVideo(false);
                }

            }
        });
        fileManager.associate(subtitle);
    }

    /**
     * Posts the list refresh to the UI thread, so helper callbacks and the host's refresh can call
     * it from any thread.
     */
    public void refreshList() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                subtitleList.refresh();
            }
        });
    }

    /**
     * After a merge the edited subtitle object is kept and only the list is refreshed; the
     * SubtitleFile passed to the callback is not used.
     */
    public void mergeSubtitles() {
        fileManager.setListener(new AdvancedOperations.AdvancedOperationsListener() {

            @Override
            public void onSubtitleChanged(SubtitleFile sub) {
                refreshList();
                Log.d("ES_SUBTITLEEDIT_ACTIV", "Merged");
            }
        });
        fileManager.merge(subtitle);
    }

    /**
     * Show tool fragment
     *
     * @param tool Tool
     */
    private void showTool(ToolFragment tool) {
        // Detaches the selection listener first, so the outgoing tool stops receiving selection
        // changes.
        if (this.editorContext != null
                && this.editorContext.getSelection() != null) {
            this.editorContext.getSelection().setListener(null);
        }
        // Removing the old tool before adding the new one keeps one tool at a time in the tool
        // frame.
        if (this.toolFragment != null) {
            super.removeFragmentWithBackStack(this.toolFragment,
                    R.id.tool_frame, true, false);
        }

        this.toolFragment = tool;
        // Closes the drawer so the newly added tool isn't hidden behind it.
        this.closeDrawer();
        super.showFragmentWithBackStack(tool, R.id.tool_frame, true, false);
    }

    /**
     * Setup video player
     * <p>
     * If the subtitle has no associated video, tries to locate one from the
     * subtitle path. If a video is known, enables the video player.
     *
     * @param autoPlay Autoplay video
     */
    private void setupVideo(boolean autoPlay) {
        // When the video path is empty, a video is looked up from the subtitle path and stored as
        // the video path, so later calls and onPrepareOptionsMenu see it.
        if (subtitle.getVideoPath() == null) {
            String video = VideoLocator.findVideo(subtitle.getPath());
            if (video != null) {
                subtitle.setVideoPath(video);
            }
        }

        // With a video path, the Play button and player frame are shown and a new player fragment
        // is built on this call. Without one, both are hidden.
        if (subtitle.getVideoPath() != null) {
            Log.d("ES_SUBTITLEEDIT_ACTIV",
                    "Video file found: " + subtitle.getVideoPath());
            findViewById(R.id.bPlay)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            playVideo();
                        }
                    });
            findViewById(R.id.bPlay).setVisibility(View.VISIBLE);
            findViewById(R.id.videoplayer_frame)
                    .setVisibility(View.VISIBLE);

            // Closes the drawer when the isTablet flag is set, so the player frame isn't covered.
            if (isTablet) {
                closeDrawer();
            }

            VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
            this.videoPlayer = videoPlayerFragment;
            videoPlayerFragment.setVideoPath(subtitle.getVideoPath());
            videoPlayerFragment.setSubtitle(subtitle);
            videoPlayerFragment.setPlaying(autoPlay);
            // Hiding the player rebuilds it paused, and showing it rebuilds it playing. Each
            // transition therefore goes back through setupVideo, which updates videoPlaying and
            // the menu.
            videoPlayerFragment.setListener(new VideoPlayerFragment.Listener() {

                @Override
                public ListView getListView() {
                    return subtitleList.getListView();
                }

                @Override
                public SubtitleSelection getSelection() {
                    return editorContext.getSelection();
                }

                @Override
                public void onPlayerHidden() {
                    setupVideo(false);
                }

                @Override
                public void onPlayerShown() {
                    setupVideo(true);
                }
            });
            super.showFragmentWithBackStack(videoPlayerFragment,
                    R.id.videoplayer_frame, true, false);
            // videoPlaying mirrors autoPlay. Invalidating the menu makes onPrepareOptionsMenu run
            // again and hide Play while the video plays.
            this.videoPlaying = autoPlay;
            this.supportInvalidateOptionsMenu();
        } else {
            findViewById(R.id.bPlay).setVisibility(View.GONE);
            findViewById(R.id.videoplayer_frame)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Confirms if the user wants to exit when the subtitle is unsaved
     */
    private void confirmExit() {
        // An unmodified file closes at once. Otherwise a dialog offers Save, which starts a save
        // and keeps the editor open, or Exit, which finishes without saving.
        if (!subtitle.isModified()) {
            this.finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this.getHostActivity());
            builder.setMessage(
                    this.getHostActivity().getString(R.string.MsgUnsavedChanges))
                    .setCancelable(true)
                    .setPositiveButton(
                            this.getHostActivity().getString(R.string.Save),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // After Save the dialog closes but the activity stays, so the
                                    // user must press back again to leave.
                                    new SaveFileAction().attach(editorContext);
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton(
                            this.getHostActivity().getString(R.string.Exit),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Load subtitle in background
     */
    private void loadSubtitle() {
        // Runs the read behind a progress dialog showing the loading title and a wait message, and
        // refreshes the list when the task finishes.
        ProgressTaskDialog loader = new ProgressTaskDialog(this.getHostActivity());
        loader.setTask(new ProgressTask() {

            @Override
            public void onFinished() {
                subtitleList.refresh();
            }

            @Override
            public void doInBackground() {
                // The read happens off the UI thread. Applying the lines is posted to the UI
                // thread because it updates the subtitle the list shows and fires the history
                // listener, which changes views.
                lines = subtitle.load();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Replacing, sorting and then clearing the modified flag and history
                        // together make a freshly read file count as unchanged, with nothing to
                        // undo.
                        subtitle.replaceSubtitles(lines);
                        subtitle.sortLines();
                        subtitle.clearModified();
                        commandHistory.clear();
                    }
                });
            }

            @Override
            public int getResult() {
                return 0;
            }
        });
        loader.setTitle(this.getString(R.string.MsgProcessingLoading));
        loader.setMessage(this.getString(R.string.MsgWait));
        loader.start();
    }

    /**
     * Send intent to play the video
     */
    private void playVideo() {
        // An unchanged file plays at once in an external viewer; with unsaved edits the user
        // chooses between saving and playing anyway.
        if (!subtitle.isModified()) {
            File file = new File(subtitle.getVideoPath());
            try {
                // From Android 7 (API 24) the video is shared through the FileProvider with read
                // permission granted, setting only the data Uri. Earlier versions pass a file Uri
                // typed video/mpeg and start it in a new task.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri videoURI = FileProvider.getUriForFile(getHostActivity(),
                            this.getString(R.string.file_provider_authority),
                            file);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(videoURI);
                    myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(myIntent);
                } else {
                    Uri videoURI = Uri.fromFile(file);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setDataAndType(videoURI, "video/mpeg");
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myIntent);
                }
            } catch (ActivityNotFoundException e) {
                // When no installed app handles the view intent, the failure is logged and a short
                // toast tells the user instead of the activity crashing.
                Log.d("ES_SUBTITLEEDIT_ACTIV", "No video player found");
                Toast.makeText(this.getHostActivity(),
                        this.getString(R.string.MsgVideoPlayerFailed),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Confirm starts a save and doesn't play. Cancel plays the video at once while the
            // subtitle edits stay unsaved.
            new ConfirmDialog(this.getHostActivity(), new ConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    new SaveFileAction().attach(editorContext);
                }

                @Override
                public void onCancel() {
                    File file = new File(subtitle.getVideoPath());
                    try {
                        Intent myIntent = new Intent();
                        myIntent.setAction(Intent.ACTION_VIEW);
                        // From Android 7 a file Uri may not leave the app, so it goes through the
                        // FileProvider there, as when the file is unchanged.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            myIntent.setDataAndType(FileProvider.getUriForFile(getHostActivity(),
                                    getString(R.string.file_provider_authority), file), "video/mpeg");
                            myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else
                            myIntent.setDataAndType(Uri.fromFile(file), "video/mpeg");
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.d("ES_SUBTITLEEDIT_ACTIV", "No video player found");
                        Toast.makeText(getHostActivity(),
                                getString(R.string.MsgVideoPlayerFailed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }).setTexts(R.string.Confirm,
                    R.string.MsgUnsavedChanges,
                    R.string.Save,
                    R.string.Play).show();
        }
    }

    /**
     * Toggle drawer
     */
    private void toggleDrawer() {
        // Layouts without a drawer_layout view make this a no-op.
        DrawerLayout layout = ((DrawerLayout) this
                .findViewById(R.id.drawer_layout));
        if (layout != null) {
            View view = this.findViewById(R.id.drawer);
            if (layout.isDrawerOpen(view)) {
                layout.closeDrawer(view);
            } else {
                layout.openDrawer(view);
            }
        }
    }

    /**
     * Close drawer
     *
     * @return True if the drawer was closed
     */
    private boolean closeDrawer() {
        // Returns true only when an open drawer was actually closed, which lets the back key close
        // the drawer instead of leaving the editor.
        DrawerLayout layout = ((DrawerLayout) this
                .findViewById(R.id.drawer_layout));
        if (layout != null) {
            View view = this.findViewById(R.id.drawer);
            if (layout.isDrawerOpen(view)) {
                layout.closeDrawer(view);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_subtitleedit, menu);
        return true;
    }

    /**
     * Handles the back and menu keys.
     *
     * @param keyCode Key code
     * @param event   Event data
     * @return True if consumed, false otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu toggles the drawer. Back first closes an open drawer and only otherwise goes
        // through confirmExit, and both keys are consumed either way.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                toggleDrawer();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (this.closeDrawer()) {
                    return true;
                }
                confirmExit();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handle item selection
     *
     * @param item The selected item
     * @return True if an event occurred
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Known items are handled and reported as consumed; any other item goes to the superclass,
        // whose answer is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.MI_Save:
                new SaveFileAction().attach(editorContext);
                break;
            case R.id.MI_Play:
                this.playVideo();
                break;
            case R.id.MI_Drawer:
                this.toggleDrawer();
                break;
            // The home/up button goes straight to confirmExit, so unsaved changes get the same
            // prompt as the back key.
            case android.R.id.home:
                this.confirmExit();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Prepare the options menu, hiding the "Play" option if needed.
     *
     * @param menu Menu
     * @return True if this should be called, false otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.MI_Play);
        // Play shows only with a video path and no video playing. For example, after
        // setupVideo(true) videoPlaying is true and the item is hidden, and after
        // setupVideo(false) it shows again.
        if (subtitle.getVideoPath() != null && !videoPlaying) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        return true;
    }

    public void changeStyle() {
        // Without premium nothing happens. With premium, an empty selection only gets a toast, and
        // at least one selected line opens the style dialog.
        if (fileManager.isPremium()) {
            // Check selection
            if (editorContext.getSelection().getSelectedCount() == 0) {
                // Show error to the user
                Toast.makeText(this,
                        getString(R.string.MsgMustSelectAtLeastOne),
                        Toast.LENGTH_SHORT).show();
            } else {
                FragmentManager fm = this.getHostActivity()
                        .getSupportFragmentManager();
                StyleEditDialog dialog = new StyleEditDialog();
                // The dialog gets both the subtitle and the host, which carries the selection
                // checked above.
                dialog.setSubtitles(subtitle).setProject(editorContext);
                dialog.show(fm, "dialog");
            }
        }
    }
}
