/*
 * Binds the add-item panel. The line button checks the start and end fields and attaches an
 * AddSubtitleAction to the host. For formats with styles, a second button attaches an
 * AddStyleAction; otherwise the style controls are hidden.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.commands.AddSubtitleAction;
import video.tools.easysubtitles.commands.AddStyleAction;
import video.tools.easysubtitles.subtitles.StyleLine;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleLine;

/**
 * Adds a timed line, or a style line in formats with styles.
 */
public class AddItemTool extends ToolFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.tool_add_item;
	}

	@Override
	protected void initViews(View view) {
		// With a video, the new line starts where the player is
		if (host.getVideoPlayer() != null) {
			// A throwaway line is used only to format the player position the same way start times
			// are shown, for the edit field.
			SubtitleLine at = new SubtitleLine();
			at.setStartTime(host.getVideoPlayer().getCurrentPosition());
			((EditText) view.findViewById(R.id.etAddStart)).setText(at.getStartText());
		}
		view.findViewById(R.id.bAddLine).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addLine();
			}
		});
		if (host.getSubtitleFile().supportsStyles()) {
			view.findViewById(R.id.bAddStyle).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The style name is the text before the first comma
					String text = getField(R.id.etAddStyle);
					// A comma past position 0 is needed, so "Default,Arial,20" passes but ",Arial"
					// or "Default" shows MsgBadStyle.
					if (text.indexOf(",") > 0)
						new AddStyleAction().setText(text).attach(host);
					else
						showMessage(R.string.MsgBadStyle);
				}
			});
		} else {
			view.findViewById(R.id.AddStyleContainer).setVisibility(View.GONE);
		}
	}

	private void addLine() {
		String start = getTime(R.id.etAddStart);
		String end = getTime(R.id.etAddEnd);
		String text = ((EditText) getView().findViewById(R.id.etAddText)).getText().toString();
		// getTime gives null for a field it can't read; the text may be empty and is not checked.
		if (start == null || end == null) {
			showMessage(R.string.MsgBadTime);
			return;
		}
		SubtitleFile file = host.getSubtitleFile();
		String style = null;
		ArrayList<StyleLine> styles = file.getStyles();
		// New lines take the first listed style when the format has styles and one exists;
		// otherwise the style stays null.
		if (file.supportsStyles() && styles.size() > 0)
			style = styles.get(0).getStyleName();
		new AddSubtitleAction().configure(start, end, text, style).attach(host);
	}
}
