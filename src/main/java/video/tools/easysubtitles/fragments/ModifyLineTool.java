/*
 * Turns selection changes into line edits: on each resume it installs a selection listener that
 * opens SubtitleEditDialog for the line just selected.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.dialogs.SubtitleEditDialog;
import video.tools.easysubtitles.subtitles.SubtitleSelection;

/**
 * While shown, a tapped line opens the line editor.
 */
public class ModifyLineTool extends ToolFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.tool_modify_line;
	}

	@Override
	protected void initViews(View view) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Before the fragment is attached, host is null, so no listener is installed; each later
		// resume installs a new listener.
		if (host == null)
			return;
		host.getSelection().setListener(new SubtitleSelection.SelectionListener() {

			@Override
			public void onSelectionChanged(int lastIndex) {
				new SubtitleEditDialog().setItem(host.getSubtitleFile(), lastIndex).setProject(host)
						.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		});
	}
}
