/*
 * Plays the video at videoPath and, while playing, looks at the position every 500 ms to highlight
 * and scroll to the line on screen. The setters must run before the view is created, since
 * onCreateView reads listener, playing and videoPath. The show/hide button only reports to the
 * listener and never changes playing itself. The check runs only between onResume and onPause.
 */
package video.tools.easysubtitles.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.VideoView;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleLine;
import video.tools.easysubtitles.subtitles.SubtitleSelection;
import video.tools.easysubtitles.subtitles.VideoPlayerHost;

/**
 * Plays the subtitle's video and highlights the line being shown. While not playing only the
 * button to show the player is visible.
 */
public class VideoPlayerFragment extends Fragment implements VideoPlayerHost {

	public interface Listener {
		ListView getListView();
		SubtitleSelection getSelection();
		void onPlayerHidden();
		void onPlayerShown();
	}

	// Milliseconds between two looks at the playing position
	private static final int CHECK_INTERVAL = 500;

	String videoPath;
	SubtitleFile subtitle;
	boolean playing;
	Listener listener;
	VideoView videoView;
	Handler handler = new Handler();
	/**
	 * Re-posts itself after each run, so one post in onResume keeps it going until onPause removes
	 * it.
	 */
	Runnable check = new Runnable() {

		@Override
		public void run() {
			highlightCurrentLine();
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	public void setVideoPath(String path) {
		this.videoPath = path;
	}

	public void setSubtitle(SubtitleFile subtitle) {
		this.subtitle = subtitle;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public int getCurrentPosition() {
		// Gives 0 until onCreateView has found the VideoView, including when it returned early
		// without a listener.
		return videoView == null ? 0 : videoView.getCurrentPosition();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A player restored after a rotation has no listener; the editor replaces it with a new one.
		if (listener == null)
			return null;
		View view = inflater.inflate(R.layout.fragment_video_player, container, false);
		videoView = (VideoView) view.findViewById(R.id.videoView);
		Button toggle = (Button) view.findViewById(R.id.bPlayerToggle);
		toggle.setText(playing ? R.string.PlayerHide : R.string.PlayerShow);
		toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (playing)
					listener.onPlayerHidden();
				else
					listener.onPlayerShown();
			}
		});
		if (playing) {
			videoView.setVideoPath(videoPath);
			videoView.start();
		} else {
			videoView.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// videoView is null when onCreateView returned early, and highlightCurrentLine reads it;
		// when not playing, nothing was started to follow.
		if (playing && videoView != null)
			handler.postDelayed(check, CHECK_INTERVAL);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(check);
	}

	private void highlightCurrentLine() {
		int position = videoView.getCurrentPosition();
		SubtitleSelection selection = listener.getSelection();
		// The first line of subtitle kind that encloses the position wins, ends included: at 15000
		// ms, a line ending at 15000 beats a later one starting at 15000. With no match, the old
		// highlight stays.
		for (int i = 0; i < subtitle.size(); i++) {
			SubtitleLine line = subtitle.getLine(i);
			if (line.getKind() == SubtitleLine.KIND_SUBTITLE && line.getStartTimeValue() <= position
					&& position <= line.getEndTimeValue()) {
				// Acting only on a change keeps the list from being scrolled back to this line on
				// every tick.
				if (!selection.isHighlighted(i)) {
					selection.setHighlight(i);
					listener.getListView().setSelection(i);
				}
				return;
			}
		}
	}
}
