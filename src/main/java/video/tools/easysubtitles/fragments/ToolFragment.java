package video.tools.easysubtitles.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import video.tools.easysubtitles.subtitles.SubtitleHost;
import video.tools.easysubtitles.subtitles.SubtitleLine;

/**
 * A tool shown in the editor's tool frame. It works on the lines through its host.
 */
public abstract class ToolFragment extends Fragment {

	private static final Pattern TIME = Pattern.compile("\\d{1,2}:\\d{1,2}:\\d{1,2}(,\\d{1,3})?");

	protected SubtitleHost host;

	public ToolFragment setHost(SubtitleHost host) {
		this.host = host;
		return this;
	}

	protected abstract int getLayoutId();

	protected abstract void initViews(View view);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A tool restored after a rotation has no host; the editor replaces it with a new one.
		if (host == null)
			return null;
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		return view;
	}

	protected String getField(int id) {
		return ((EditText) getView().findViewById(id)).getText().toString().trim();
	}

	/**
	 * An empty field counts as 0.
	 */
	protected int getNumber(int id) {
		String text = getField(id);
		return text.length() == 0 ? 0 : Integer.parseInt(text);
	}

	/**
	 * "h:m:s,ms" as typed in a field, normalized to "HH:mm:ss,SSS", or null when it isn't a time.
	 */
	protected String getTime(int id) {
		String text = getField(id);
		if (!TIME.matcher(text).matches())
			return null;
		return SubtitleLine.normalizeTimestamp(text.contains(",") ? text : text + ",000");
	}

	protected void showMessage(int resId) {
		Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
	}
}
