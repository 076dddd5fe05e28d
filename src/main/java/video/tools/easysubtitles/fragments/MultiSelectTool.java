/*
 * Wires three buttons to the three SubtitleSelection modes. setMode binds each button to one fixed
 * mode, and a click changes the host's selection mode directly.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.subtitles.SubtitleSelection;

/**
 * Switches the selection between single, continuous and range mode.
 */
public class MultiSelectTool extends ToolFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.tool_multi_select;
	}

	@Override
	protected void initViews(View view) {
		setMode(view, R.id.bSelectSingle, SubtitleSelection.MODE_SINGLE);
		setMode(view, R.id.bSelectContinuous, SubtitleSelection.MODE_CONTINUOUS);
		setMode(view, R.id.bSelectRange, SubtitleSelection.MODE_RANGE);
	}

	/**
	 * mode is final so the click listener can capture it; each button keeps the mode it was bound
	 * with.
	 */
	private void setMode(View view, int buttonId, final int mode) {
		view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				host.getSelection().setMode(mode);
			}
		});
	}
}
