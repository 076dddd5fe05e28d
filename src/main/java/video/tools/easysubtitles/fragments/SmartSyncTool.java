package video.tools.easysubtitles.fragments;

import android.view.View;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.commands.StretchTimeAction;
import video.tools.easysubtitles.subtitles.SubtitleLine;
import video.tools.easysubtitles.subtitles.SubtitleSelection;

/**
 * Two selected lines and their right start times: the lines from the first to the second are
 * moved and stretched to fit.
 */
public class SmartSyncTool extends ToolFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.tool_smart_sync;
	}

	@Override
	protected void initViews(View view) {
		// The two lines are the ends of a range: two taps mark them
		host.getSelection().setMode(SubtitleSelection.MODE_RANGE);
		view.findViewById(R.id.bSync).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sync();
			}
		});
	}

	private void sync() {
		SubtitleSelection selection = host.getSelection();
		if (selection.getSelectedCount() != 2) {
			showMessage(R.string.MsgSelectTwoLines);
			return;
		}
		String first = getTime(R.id.etSyncFirst);
		String second = getTime(R.id.etSyncSecond);
		if (first == null || second == null) {
			showMessage(R.string.MsgBadTime);
			return;
		}
		new StretchTimeAction().configure(selection.getFirstSelected(), selection.getLastSelected(),
				new SubtitleLine("", first, first).getStartTimeValue(),
				new SubtitleLine("", second, second).getStartTimeValue()).attach(host);
	}
}
