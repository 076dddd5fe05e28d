/*
 * Reads the find text, the replacement and the regex flag from the panel, checks them, and
 * attaches a ReplaceRegexAction to the host.
 */
package video.tools.easysubtitles.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.commands.ReplaceRegexAction;

/**
 * Replaces text, or a regular expression, in every line.
 */
public class ReplaceTool extends ToolFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.tool_replace;
	}

	@Override
	protected void initViews(View view) {
		view.findViewById(R.id.bReplace).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				replace();
			}
		});
	}

	private void replace() {
		String find = ((EditText) getView().findViewById(R.id.etReplaceFind)).getText().toString();
		String replacement = ((EditText) getView().findViewById(R.id.etReplaceWith)).getText().toString();
		boolean regex = ((CheckBox) getView().findViewById(R.id.cbReplaceRegex)).isChecked();
		// An empty search text does nothing and shows no message.
		if (find.length() == 0)
			return;
		if (regex) {
			// A bad pattern would only fail in the background work
			try {
				// The compiled pattern is discarded, since compiling only tests the syntax. Plain
				// text is not compiled here, so characters like "(" are accepted when the checkbox
				// is off.
				Pattern.compile(find);
			} catch (PatternSyntaxException e) {
				showMessage(R.string.MsgBadPattern);
				return;
			}
		}
		new ReplaceRegexAction().configure(find, replacement, regex).attach(host);
	}
}
