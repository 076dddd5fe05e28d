/*
 * Lets the user pick a style for the selected subtitle lines from a spinner in a dialog fragment.
 * Callers set the subtitles and the project with the chained setters before the dialog is created,
 * because onCreateDialog reads the project's selection and the file's styles. populateStyles fills
 * the spinner for the first selected line. On OK, saveStyle maps the spinner position back to a
 * style name and attaches a ChangeStyleAction to the project.
 */
package video.tools.easysubtitles.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.commands.ChangeStyleAction;
import video.tools.easysubtitles.subtitles.StyleLine;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHost;
import video.tools.easysubtitles.subtitles.SubtitleLine;

public class StyleEditDialog extends DialogFragment {

	

	private int itemIndex;
	private SubtitleFile subtitles;
	private View view;
	private SubtitleHost project;

		
	public static void populateStyles(Context context, View layout, SubtitleFile subtitles, int index) {
		
		SubtitleLine line = subtitles.getLine(index);
		ArrayList<StyleLine> styles = subtitles.getStyles();
		
		
		
		Spinner spinner = (Spinner) layout.findViewById(R.id.spSubItemStyle);
	     List<String> names = new ArrayList<String>();
	     
	     // selected stays 0 when no style name matches the line's style, so the first entry is selected.
	     int selected = 0;
	     for (int j=0;j<styles.size();j++) {
	    	 names.add(styles.get(j).getStyleName());
	    	 if (styles.get(j).getStyleName()!=null && styles.get(j).getStyleName().equals(line.getStyle()))
	    		 selected = j;
	    	 }
	      
	     
	     ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, names);
	     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	     spinner.setAdapter(adapter);
	     spinner.setSelection(selected);
			
	}

	/**
	 * Spinner positions follow the order of getStyles, since populateStyles added the names in
	 * that order, so the selected position indexes the same list. itemIndex is not used here; the
	 * action gets only the style name and the project.
	 */
	public static void saveStyle(View view, SubtitleFile subtitles, int itemIndex, SubtitleHost project) {
		
		
		ArrayList<StyleLine> styles = subtitles.getStyles();			
		 
	    String style = styles.get(((Spinner) view.findViewById(R.id.spSubItemStyle)).getSelectedItemPosition()).getStyleName();
			
		new ChangeStyleAction().setReplacement(style).attach(project);
	}

	public StyleEditDialog setSubtitles(SubtitleFile subtitles) {
		this.subtitles = subtitles;
		return this;
	}

	public StyleEditDialog setProject(SubtitleHost project) {
		this.project = project;
		return this;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.MsgEditItem))
				.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveStyle(view, subtitles, itemIndex, project);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_style, null);

		// The spinner starts at the style of the first selected line.
		itemIndex = project.getSelection().getFirstSelected();

		populateStyles(getActivity(), layout, subtitles, itemIndex);
		b.setView(layout);
		
		// Kept so the OK handler can read the spinner from the same inflated layout.
		view = layout;

		return b.create();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Dismissing on every pause means the dialog does not come back after the activity is
		// paused and resumed.
		this.dismiss();
	}
	

}
