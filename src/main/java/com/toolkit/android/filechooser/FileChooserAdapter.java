/*
 * Backs a ListView as a folder browser that starts at the external storage root. openDirectory
 * rebuilds the rows list and the hasParent flag, which getView and both click handlers read, so a
 * position means the same row in all of them. Clicking a folder row calls openDirectory again.
 * Clicking a file records its name and then notifies the file listener and the select listener, in
 * that order.
 */
package com.toolkit.android.filechooser;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasator.lib.data.FavoriteProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists one folder: a ".." row for its parent, then its folders, then its files. A folder row
 * opens the folder, a file row is selected, and a long-pressed folder becomes a favourite.
 */
public class FileChooserAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Receives the absolute path of a clicked file; folder clicks never reach it.
     */
    public interface OnFileClickListener {
        void onFileClick(String path);
    }

    public interface OnSelectListener {
        void onSelect();
    }

    private final Context context;
    /**
     * Rows in display order: the parent folder first when there is one, then the sorted children
     * of current.
     */
    private final ArrayList<File> rows = new ArrayList<File>();
    private File current;
    private boolean hasParent;
    /**
     * Only the name of the last clicked file; the full path goes to OnFileClickListener.
     */
    private String selectedFileName;
    private OnFileClickListener fileClickListener;
    private OnSelectListener selectListener;

    public FileChooserAdapter(Context context, ListView list) {
        this.context = context;
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        // Opening a folder here sets current before any getter can read it.
        openDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        this.fileClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public String getSelectedFileName() {
        return selectedFileName;
    }

    public String getCurrentPath() {
        return current.getAbsolutePath();
    }

    /** A path that is not a readable folder leaves the list as it was (after the first one). */
    public void openDirectory(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        // listFiles returns null for a non-folder or unreadable path. With no folder open yet, the
        // call goes on with no children, so current still gets set.
        if (children == null) {
            if (current != null)
                return;
            children = new File[0];
        }
        // Folders sort before files, then names compare ignoring case: folder "Movies", file
        // "a.srt", file "B.srt" come out in that order.
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory())
                    return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        current = dir;
        rows.clear();
        // The filesystem root has no parent, so it gets no ".." row and every row moves up one
        // position.
        hasParent = dir.getParentFile() != null;
        if (hasParent)
            rows.add(dir.getParentFile());
        rows.addAll(Arrays.asList(children));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        File file = rows.get(position);
        // Position 0 holds the parent File, shown as ".." instead of its name; folders get a
        // trailing separator, e.g. "Movies/".
        if (hasParent && position == 0)
            view.setText("..");
        else
            view.setText(file.isDirectory() ? file.getName() + File.separator : file.getName());
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = rows.get(position);
        // The ".." row is a folder too, so clicking it opens the parent the same way.
        if (file.isDirectory()) {
            openDirectory(file.getAbsolutePath());
            return;
        }
        selectedFileName = file.getName();
        if (fileClickListener != null)
            fileClickListener.onFileClick(file.getAbsolutePath());
        if (selectListener != null)
            selectListener.onSelect();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        File file = rows.get(position);
        // Returning false leaves the long press unhandled for the ".." row and for files, so
        // neither becomes a favourite.
        if ((hasParent && position == 0) || !file.isDirectory())
            return false;
        FavoriteProvider.addFavorite(context, file.getAbsolutePath());
        return true;
    }
}
