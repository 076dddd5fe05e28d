package video.tools.easysubtitles.fragments;

import android.view.View;

import video.tools.easysubtitles.R;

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
		setMode(view, R.id.bSelectSingle, 1);
		setMode(view, R.id.bSelectContinuous, 2);
		setMode(view, R.id.bSelectRange, 3);
	}

	private void setMode(View view, int buttonId, final int mode) {
		view.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				host.getSelection().setMode(mode);
			}
		});
	}
}
