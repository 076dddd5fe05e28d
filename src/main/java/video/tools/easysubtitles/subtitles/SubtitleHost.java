/*
 * Interface through which adapters, the selection and helpers reach the open subtitle file, its
 * selection, the video player, the undo manager, the list view and the encoding helper. It also
 * lets them ask for a refresh, reload or redraw.
 */
package video.tools.easysubtitles.subtitles;

import android.content.Context;
import android.widget.ListView;

import video.tools.easysubtitles.commands.UndoManager;
import video.tools.easysubtitles.helpers.AdvancedOperations;

public interface SubtitleHost {
	public boolean isReady();
	public void refresh();
	public void reload();
	public VideoPlayerHost getVideoPlayer();
	public SubtitleFile getSubtitleFile();
	public SubtitleSelection getSelection();
	public UndoManager getUndoManager();
	public Context getContext();
	public void invalidate();
	public ListView getListView();
	public AdvancedOperations getEncodingHelper();
}
