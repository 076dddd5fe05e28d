/*
 * Feeds a ListView with the lines of a SubtitleFile, one row each showing start time, end time,
 * text and an optional style label. Rows read everything through the held SubtitleFile and ask the
 * SubtitleHost's selection how to colour each row, so setHost must run before the first getView.
 * setSubtitles replaces the file and falls back to an empty SRT file on null, so getCount never
 * meets a null file.
 */
package video.tools.easysubtitles.subtitles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import video.tools.easysubtitles.R;

public class SubtitleEditAdapter extends BaseAdapter {

	private Context context;
	private SubtitleFile subtitles;
	private SubtitleHost host;
	
	static class SubtitleViewHolder{
		TextView startView;
		TextView endView;
		TextView textView;
		TextView styleView;
		RelativeLayout containerView;
	}
	
	public SubtitleEditAdapter(Context context){
		this.context = context;
		// Starting with an empty SRT file lets the list draw zero rows before any file is loaded.
		this.subtitles = new SrtSubtitleFile(context);
	}
	
	public void setHost(SubtitleHost host){
		this.host = host;
	}
	
	public void setSubtitles(SubtitleFile newSubtitles){
		subtitles = newSubtitles;
		if (subtitles == null)
			subtitles = new SrtSubtitleFile(context);
	}
	
	@Override
	public int getCount() {
		return subtitles.size();
	}

	@Override
	public Object getItem(int index) {
		return subtitles.getLine(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		SubtitleViewHolder viewHolder = null;
        // No view to reuse yet
        if (view == null){
        	// Inflating and looking up the child views happen only for new rows; recycled rows
        	// reuse the holder kept in their tag.
        	viewHolder = new SubtitleViewHolder();
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.subtitleedit_row, parent, false);
            viewHolder.startView = (TextView)view.findViewById(R.id.SubtitleTimeStart);
            viewHolder.endView = (TextView)view.findViewById(R.id.SubtitleTimeEnd);
            viewHolder.textView = (TextView)view.findViewById(R.id.SubtitleText);
            viewHolder.styleView = (TextView)view.findViewById(R.id.SubtitleStyle);
            viewHolder.containerView = (RelativeLayout)view.findViewById(R.id.SubtitleItemContainer);
            viewHolder.startView.setId(pos);
            viewHolder.endView.setId(pos);
            viewHolder.textView.setId(pos);
            viewHolder.styleView.setId(pos);
            view.setTag(viewHolder);
        }
        else viewHolder = (SubtitleViewHolder)view.getTag();
        viewHolder.startView.setText(subtitles.getStartTime(pos));
        viewHolder.endView.setText(subtitles.getEndTime(pos));
        viewHolder.textView.setText(subtitles.getText(pos));
        // A null style hides the label with GONE so it takes no space; StyleLine rows also return
        // null here.
        if (subtitles.getLine(pos).getStyle() != null){
        	viewHolder.styleView.setVisibility(View.VISIBLE);
        	viewHolder.styleView.setText(subtitles.getLine(pos).getStyle());
        }else{
        	viewHolder.styleView.setVisibility(View.GONE);
        }
        // Highlight wins over selection, so a row that is both gets the highlighted colour. The
        // final branch clears the background because a recycled view may still carry the colour of
        // the row it showed before.
        if (host.getSelection().isHighlighted(pos))
        	viewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.ColorBackgroundHighlighted));
        else if (host.getSelection().isSelected(pos))
        	viewHolder.containerView.setBackgroundColor(context.getResources().getColor(R.color.ColorBackgroundSelected));
        else
        	viewHolder.containerView.setBackgroundDrawable(null);
		return view;
	}

}
