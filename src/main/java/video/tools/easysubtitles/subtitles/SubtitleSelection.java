/*
 * Tracks which list rows are selected and which single row is highlighted, under three modes.
 * Single mode holds at most one index. Continuous mode holds any set, kept sorted. Range mode
 * holds one or two indexes that mark the ends of an inclusive span. Every change calls
 * host.refresh, so setHost must come first, and the listener hears only about indexes that become
 * selected.
 */
package video.tools.easysubtitles.subtitles;

import java.util.ArrayList;
import java.util.Collections;

public class SubtitleSelection {
	
	public interface SelectionListener {
		void onSelectionChanged(int lastIndex);
	}
	
	// Selection modes
	public static final int MODE_SINGLE = 1;
	public static final int MODE_CONTINUOUS = 2;
	public static final int MODE_RANGE = 3;
	
	SubtitleHost host;
	SelectionListener listener;
	/**
	 * Every mode keeps this list ascending: continuous mode sorts after each add, and range mode
	 * inserts at the proper end. The early exits in isSelected rely on that order.
	 */
	ArrayList<Integer> selected = new ArrayList<Integer>();
	/**
	 * -1 means no row is highlighted. The highlight is independent of the selection.
	 */
	int highlighted = -1;
	int mode = MODE_SINGLE;
	
	private void notifyListener(int i){
		if (listener != null)
			listener.onSelectionChanged(i);
	}
	
	private void clearSelected(){
		while (selected.size() > 0)
			selected.remove(0);
	}
	
	public void setHost(SubtitleHost host){
		this.host = host;
	}
	
	public void setListener(SelectionListener listener){
		this.listener = listener;
	}
	
	public void reset(){
		clearSelected();
		mode = MODE_SINGLE;
		host.refresh();
	}
	
	// Switch to single mode with only the given index selected
	public void setSingleSelection(int index){
		mode = MODE_SINGLE;
		clearSelected();
		selected.add(index);
		host.refresh();
	}
	
	public void setMode(int newMode){
		// Transform RANGE selection into CONTINUOUS selection
		if (mode == MODE_RANGE){
			if (newMode == MODE_CONTINUOUS){
				if (selected.size() == 2){
					if (selected.get(1)-selected.get(0) > 1){
						int first = selected.get(0);
						int last = selected.get(1);
						for (int i = first + 1; i < last; i++)
							selected.add(selected.size()-1, i);							
					}
				}
			}
		}
		mode = newMode;
		// Single mode keeps the first index. Range mode keeps the first and last, removing from
		// the middle, so [2, 5, 9] becomes [2, 9].
		if ((mode == MODE_SINGLE) && (selected.size() > 1)){
			while (selected.size() > 1)
				selected.remove(1);
		}
		else if ((mode == MODE_RANGE) && (selected.size() > 2)){
			while (selected.size() > 2)
				selected.remove(1);			
		}
		host.refresh();
	}
	
	public void clearHighlight(){
		highlighted = -1;
		host.refresh();
	}
	
	public boolean isHighlighted(int index){
		return (highlighted == index);
	}
	
	public int getSelectedCount(){
		return selected.size();
	}
	
	public void setHighlight(int index){
		highlighted = index;
		host.refresh();
	}
	
	public void toggleSelection(int index){
		switch (mode){
		default:
			break;
		case MODE_SINGLE:
			if (selected.size() > 0){
				// Deselect if selecting current item
				if (selected.get(0) == index){
					selected.remove(0);
				}
				// Otherwise, replace selection
				else{
					selected.remove(0);
					selected.add(index);
					notifyListener(index);
				}
			}
			else{
				selected.add(index);
				notifyListener(index);
			}
			break;
		case MODE_CONTINUOUS:
			boolean found = false;
	        // Because the list is sorted, the scan stops at the first larger index. A found index
	        // is removed silently; otherwise it is added and the list re-sorted, so [2, 5] plus 3
	        // gives [2, 3, 5].
	        for (int i = 0; i < selected.size(); i++)
	        	if (selected.get(i) == index){
	        		selected.remove(i);
	        		found = true;
	        		i = selected.size();
	        	}
	        	// Stop searching when we cannot find our index in the
	        	// selected list, i.e. "normal" unselection
	        	else if (selected.get(i) > index)
	        		i = selected.size();
        	if (!found){
        		selected.add(index);
        		Collections.sort(selected);
        		notifyListener(index);
        	}
			break;
		case MODE_RANGE:
			// The first tap sets one end, and a tap on the other side adds the second end. A tap
			// on an end or between the ends changes nothing. A tap outside moves the nearer end:
			// [3, 7] with 1 gives [1, 7], and with 9 gives [3, 9].
			if (selected.size() == 0){
				selected.add(index);
				notifyListener(index);
			}
			else if (selected.size() == 1){
				if (selected.get(0) > index){
					selected.add(0, index);
					notifyListener(index);
				}
				else if (selected.get(0) < index){
					selected.add(index);
					notifyListener(index);
				}
			}
			else if (selected.size() == 2){
				if (selected.get(0) > index){
					selected.remove(0);
					selected.add(0, index);
					notifyListener(index);
				}
				else if (selected.get(1) < index){
					selected.remove(1);
					selected.add(index);
					notifyListener(index);
				}
			}
			break;
		}
		host.refresh();
	}
	
	public boolean isSelected(int index){
		// A lone anchor counts only itself. A pair counts every index between its ends, inclusive.
		if (mode == MODE_RANGE){
			if ((selected.size() == 1) && (selected.get(0) == index))
				return true;
			else if ((selected.size() == 2) && (selected.get(0) <= index) && (selected.get(1) >= index))
				return true;
		}else{
	        for (int i = 0; i < selected.size(); i++)
	        	if (selected.get(i) == index)
	        		return true;
	        	// Stop searching when we cannot find our index in the
	        	// selected list, i.e. "normal" unselection
	        	else if (selected.get(i) > index)
	        		return false;			
		}
		return false;
	}
	
	public int getFirstSelected(){
		return (selected.size() == 0)?-1:(int)selected.get(0);
	}
	
	public int getLastSelected(){
		return (selected.size() == 0)?-1:(int)selected.get(selected.size()-1);
	}
	
	public ArrayList<Integer> getSelectedList(){
		// In range mode, we need to return all the indexes
		if ((mode == MODE_RANGE) && (selected.size() == 2)){
			ArrayList<Integer> r = new ArrayList<Integer>();
			for (int i = selected.get(0); i <= selected.get(1); i++)
				r.add(i);
			return r;
		}
		return (ArrayList<Integer>)selected.clone();
	}
}
