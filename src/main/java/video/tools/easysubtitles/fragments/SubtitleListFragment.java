package video.tools.easysubtitles.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import video.tools.easysubtitles.subtitles.SubtitleEditAdapter;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHost;

/**
 * The editor's list of lines. A tap selects or deselects a line.
 */
public class SubtitleListFragment extends ListFragment {

	SubtitleFile subtitle;
	SubtitleHost host;
	SubtitleEditAdapter adapter;
	// Position to scroll to once the list exists, or -1
	int pendingPosition = -1;

	public void setSubtitle(SubtitleFile subtitle) {
		this.subtitle = subtitle;
		if (adapter != null)
			adapter.setSubtitles(subtitle);
	}

	public void setHost(SubtitleHost host) {
		this.host = host;
	}

	public void scrollTo(int position) {
		if (adapter != null)
			getListView().setSelection(position);
		else
			pendingPosition = position;
	}

	/**
	 * Redraws the rows; does nothing before the list exists.
	 */
	public void refresh() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A list restored after a rotation has no host; the editor replaces it with a new one.
		if (host == null)
			return;
		adapter = new SubtitleEditAdapter(getActivity());
		adapter.setHost(host);
		adapter.setSubtitles(subtitle);
		setListAdapter(adapter);
		if (pendingPosition >= 0) {
			getListView().setSelection(pendingPosition);
			pendingPosition = -1;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter = null;
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		host.getSelection().toggleSelection(position);
	}
}
