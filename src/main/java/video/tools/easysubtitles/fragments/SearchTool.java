/*
 * Matches line texts case-insensitively by lowercasing both sides with Locale.ROOT. The match
 * becomes the highlight, and the list scrolls to it.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;

import java.util.Locale;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleSelection;

/**
 * Highlights and scrolls to the next line, after the highlighted one, that contains the text.
 */
public class SearchTool extends ToolFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.tool_search;
	}

	@Override
	protected void initViews(View view) {
		view.findViewById(R.id.bSearchNext).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchNext();
			}
		});
	}

	private void searchNext() {
		String text = getField(R.id.etSearchText).toLowerCase(Locale.ROOT);
		SubtitleFile file = host.getSubtitleFile();
		SubtitleSelection selection = host.getSelection();
		int size = file.size();
		int current = -1;
		for (int i = 0; i < size; i++)
			if (selection.isHighlighted(i))
				current = i;
		// Goes on from the start after the last line
		for (int n = 1; n <= size && text.length() > 0; n++) {
			// With 5 lines and current 3, n runs 1..5 and visits 4, 0, 1, 2, 3, so the current
			// line is checked last. An empty file or empty text skips the loop and reports not
			// found.
			int i = (current + n) % size;
			if (file.getText(i).toString().toLowerCase(Locale.ROOT).contains(text)) {
				selection.setHighlight(i);
				host.getListView().setSelection(i);
				return;
			}
		}
		showMessage(R.string.MsgNotFound);
	}
}
