package video.tools.easysubtitles.subtitles;

/**
 * The video player as the tools see it (SubtitleHost.getVideoPlayer, null without a video).
 */
public interface VideoPlayerHost {
	/**
	 * Playing position in milliseconds.
	 */
	public int getCurrentPosition();
}
