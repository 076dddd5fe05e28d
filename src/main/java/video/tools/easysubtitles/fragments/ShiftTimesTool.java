/*
 * Reads four shift amounts from the panel and attaches a ShiftTimesAction to the host, in the
 * direction of the pressed button.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.commands.ShiftTimesAction;

/**
 * Shifts the selected lines, or all lines when none is selected, forward or back.
 */
public class ShiftTimesTool extends ToolFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.tool_shift_times;
	}

	@Override
	protected void initViews(View view) {
		view.findViewById(R.id.bShiftForward).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shift(true);
			}
		});
		view.findViewById(R.id.bShiftBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shift(false);
			}
		});
	}

	private void shift(boolean forward) {
		int h, m, s, ms;
		try {
			h = getNumber(R.id.etShiftH);
			m = getNumber(R.id.etShiftM);
			s = getNumber(R.id.etShiftS);
			ms = getNumber(R.id.etShiftMs);
		} catch (NumberFormatException e) {
			showMessage(R.string.MsgBadNumber);
			return;
		}
		// A null list tells the action to shift every line; otherwise the current selection's
		// indexes are passed.
		new ShiftTimesAction().configure(
				host.getSelection().getSelectedCount() == 0 ? null : host.getSelection().getSelectedList(),
				forward, h, m, s, ms).attach(host);
	}
}
