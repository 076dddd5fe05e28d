/*
 * Shows a list of file path strings in a ListView, one row per entry, with each path's parent
 * folder and file name in two separate text views. The list starts empty, and setHistory swaps in
 * another list by reference. getView inflates a row only when no recycled view is passed in. It
 * keeps the row's child views in a holder stored as the view's tag and refills both texts on every
 * call.
 */
package video.tools.easysubtitles.subtitles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import video.tools.easysubtitles.R;

public class HistoryAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * This holds the caller's list itself after setHistory, so later changes to that list appear
	 * at the next getCount and getView.
	 */
	ArrayList<String> history;
	
	static class HistoryViewHolder{
		TextView folderView;
		TextView fileView;
		LinearLayout containerView;
	}
	
	public HistoryAdapter(Context context){
		this.context = context;
		history = new ArrayList<String>();
	}
	
	public void setHistory(ArrayList<String> history){
		this.history = history;
	}
	
	@Override
	public int getCount() {
		return history.size();
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		HistoryViewHolder viewHolder = null;
		// A recycled row already carries its holder in the tag, so the findViewById lookups run
		// only once per inflated row.
		if (view == null){
			viewHolder = new HistoryViewHolder();
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.history_row, parent, false);
            viewHolder.folderView = (TextView)view.findViewById(R.id.HistoryItemFolder);
            viewHolder.fileView = (TextView)view.findViewById(R.id.HistoryItemFile);
            viewHolder.containerView = (LinearLayout)view.findViewById(R.id.HistoryItemContainer);
            viewHolder.folderView.setId(pos);
            viewHolder.fileView.setId(pos);
            viewHolder.containerView.setId(pos);
            view.setTag(viewHolder);
		}else viewHolder = (HistoryViewHolder)view.getTag();
		File file = new File(history.get(pos));
		// getParent returns null for a bare name such as "movie.srt", which has no folder part.
		String folder = file.getParent();
		viewHolder.folderView.setText(folder);
        viewHolder.fileView.setText(file.getName());
        return view;
	}

}
