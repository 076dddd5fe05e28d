/*
 * Shows the encoding names as a single-choice list with the file's current encoding checked.
 * Tapping another entry sets that encoding on the subtitle file and calls invalidate on the host.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.helpers.Encodings;

/**
 * Lists the encodings; picking another one reloads the file with it.
 */
public class EncodingTool extends ToolFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.tool_encoding;
	}

	@Override
	protected void initViews(View view) {
		ListView list = (ListView) view.findViewById(R.id.lvEncodings);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice, Encodings.getNames()));
		// The position in the list is the encoding id
		list.setItemChecked(host.getSubtitleFile().getEncoding(), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Tapping the entry that is already checked does nothing, so an unchanged encoding
				// does not trigger invalidate.
				if (position != host.getSubtitleFile().getEncoding()) {
					host.getSubtitleFile().setEncoding(position);
					host.invalidate();
				}
			}
		});
	}
}
