/*
 * Edits one subtitle line in a dialog fragment: its text, and for timed lines also its start and
 * end times and its style. Callers pass the line with setItem and the host with setProject before
 * the dialog is created. onCreateDialog fills the layout through populateFields and keeps the
 * layout so the buttons can read it. OK hands the fields to saveFields, which builds an
 * EditSubtitleAction; Delete makes the line the single selection and attaches a DeleteLinesAction;
 * Cancel only closes. The populate and save methods are static and read no instance fields.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.commands.DeleteLinesAction;
import video.tools.easysubtitles.commands.EditSubtitleAction;
import video.tools.easysubtitles.subtitles.StyleLine;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHost;
import video.tools.easysubtitles.subtitles.SubtitleLine;

public class SubtitleEditDialog extends DialogFragment {

	

	private int itemIndex;
	private SubtitleFile subtitles;
	/**
	 * The layout inflated in onCreateDialog, read back by the OK handler.
	 */
	private View view;
	private SubtitleHost project;

	/**
	 * The line is made the single selection before the action is attached, because the action is
	 * created without an index of its own.
	 */
	private void deleteItem() {
		SubtitleEditDialog.this.dismiss();
		project.getSelection().setSingleSelection(itemIndex);
		new DeleteLinesAction().attach(project);
	}
		
	/**
	 * Fills the layout for line index. Nothing is filled when project is null. Subtitle lines get
	 * times and style, style lines get a format hint, and any other kind shows only the text.
	 */
	public static void populateFields(Context context, View layout, SubtitleHost project, int index) {
		if (project != null) {

			SubtitleFile subtitles = project.getSubtitleFile();
			SubtitleLine line = subtitles.getLine(index);

		

			// The line type choice is hidden for every kind of line edited here.
			layout.findViewById(R.id.LineTypeRadioGroup).setVisibility(View.GONE);

			((EditText) layout.findViewById(R.id.etSubItemText)).setText(line.getText());
			
			// timed dialogue line
			if (line.getKind() == SubtitleLine.KIND_SUBTITLE) {
			 
			 layout.findViewById(R.id.subTime).setVisibility(View.VISIBLE);
			 layout.findViewById(R.id.spSubItemStyle).setVisibility(View.VISIBLE);
			  
			 // times are split as h:min:sec,ms
			 String start = line.getStartText();
			  // Each part is cut at the first separator and the rest is kept. For example
			  // "01:02:03,456" fills hours 01, minutes 02, seconds 03 and milliseconds 456. A text
			  // without a separator makes indexOf return -1, and subSequence then throws.
			  int startPos = start.indexOf(":");
			   ((EditText)layout.findViewById(R.id.etSubItem_sh)).setText(start.subSequence(0,startPos));
			   start = start.substring(startPos+1, start.length());
			   
			   startPos = start.indexOf(":");
			   ((EditText)layout.findViewById(R.id.etSubItem_smin)).setText(start.subSequence(0,startPos));
			   start = start.substring(startPos+1, start.length());
			   
			   startPos = start.indexOf(",");
			   ((EditText)layout.findViewById(R.id.etSubItem_ssec)).setText(start.subSequence(0,startPos));
			   start = start.substring(startPos+1, start.length());
			   
				((EditText)layout.findViewById(R.id.etSubItem_sms)).setText(start);
				
				String end = line.getEndText();
				int endPos = end.indexOf(":");
			   ((EditText)layout.findViewById(R.id.etSubItem_eh)).setText(end.subSequence(0,endPos));
			   end = end.substring(endPos+1, end.length());
			   
			   endPos = end.indexOf(":");
			   ((EditText)layout.findViewById(R.id.etSubItem_emin)).setText(end.subSequence(0,endPos));
			   end = end.substring(endPos+1, end.length());
			   
			   endPos = end.indexOf(",");
			   ((EditText)layout.findViewById(R.id.etSubItem_esec)).setText(end.subSequence(0,endPos));
			   end = end.substring(endPos+1, end.length());
			   
				((EditText)layout.findViewById(R.id.etSubItem_ems)).setText(end);
				
			   // The format hint belongs to style lines, so it is hidden for timed lines.
			   layout.findViewById(R.id.SubItemTextFormat).setVisibility(View.GONE);
			   ArrayList<StyleLine> styles = subtitles.getStyles();
			   // With fewer than two styles there is nothing to choose, so the spinner is hidden;
			   // saveFields then keeps the line's current style instead of reading the spinner.
			   if (styles.size()<2) {
				   layout.findViewById(R.id.spSubItemStyle).setVisibility(View.GONE);
			   } else {
			   
				     Spinner spinner = (Spinner) layout.findViewById(R.id.spSubItemStyle);
				     List<String> names = new ArrayList<String>();
				     // selected stays 0 when no style name matches, so the first style is preselected.
				     // Null names are skipped in the comparison.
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
				     
				     // When the format does not support styles, the spinner still shows the line's
				     // style but cannot be changed, and saveFields still reads its position.
				     if (!project.getSubtitleFile().supportsStyles()) {
				    	 spinner.setEnabled(false);
				    
				     }
				     
				    
			  }
			 
			  // style definition line
			  } else	if (line.getKind() == SubtitleLine.KIND_STYLE) {

				  layout.findViewById(R.id.SubItemTextFormat).setVisibility(View.VISIBLE);
				  layout.findViewById(R.id.subTime).setVisibility(View.GONE);
				  layout.findViewById(R.id.spSubItemStyle).setVisibility(View.GONE);
				  TextView txt = (TextView)layout.findViewById(R.id.SubItemTextFormat);
				  // Lists the field order of a style line so the user can match the
				  // comma-separated values in the text.
				  txt.setText("Format: Name, Fontname, Fontsize, PrimaryColour, SecondaryColour, OutlineColour, BackColour, Bold, Italic, Underline, StrikeOut, ScaleX, ScaleY, Spacing, Angle, BorderStyle, Outline, Shadow, Alignment, MarginL, MarginR, MarginV, Encoding\n");
					 
			 }


		}
	

	}

	/**
	 * Both times are always read and joined, even for lines that are not timed. For example, the
	 * fields 1, 2, 3 and 4 give "1:2:3,4". style stays null unless the line is a subtitle line.
	 */
	public static void saveFields(View view, SubtitleFile subtitles, int itemIndex, SubtitleHost project) {	
		
		
		
		SubtitleLine line = subtitles.getLine(itemIndex);
		String text = ((EditText)view.findViewById(R.id.etSubItemText)).getText().toString();
		String start = null;
		String end = null;
		String style = null;
			
		String h = ((EditText)view.findViewById(R.id.etSubItem_sh)).getText().toString();	
		String min = ((EditText)view.findViewById(R.id.etSubItem_smin)).getText().toString();
		String sec = ((EditText)view.findViewById(R.id.etSubItem_ssec)).getText().toString();
		String msec = ((EditText)view.findViewById(R.id.etSubItem_sms)).getText().toString();
		start = h + ":" + min + ":" + sec + "," + msec;
		
		h = ((EditText)view.findViewById(R.id.etSubItem_eh)).getText().toString();	
		min = ((EditText)view.findViewById(R.id.etSubItem_emin)).getText().toString();
		sec = ((EditText)view.findViewById(R.id.etSubItem_esec)).getText().toString();
		msec = ((EditText)view.findViewById(R.id.etSubItem_ems)).getText().toString();
		end = h + ":" + min + ":" + sec + "," + msec;
			
		
		
		if (line.getKind() == SubtitleLine.KIND_SUBTITLE) {
			
			ArrayList<StyleLine> styles = subtitles.getStyles();
			 if (styles.size()<2) {
				 style = line.getStyle();
			 } else {
			      // The selected spinner position indexes getStyles directly, matching the order
			      // in which populateFields added the names.
			      style = styles.get(((Spinner) view.findViewById(R.id.spSubItemStyle)).getSelectedItemPosition()).getStyleName();
			  }
		}
		
		// All edited values go into one EditSubtitleAction together with the line index, and the
		// action is attached to the host.
		new EditSubtitleAction().configure(itemIndex, text, start, end, style).attach(project);
		
		
	}

	/**
	 * Both values must be set before the dialog is created. subtitles is used by saveFields, while
	 * populateFields reads the file from the project instead.
	 */
	public SubtitleEditDialog setItem(SubtitleFile subtitles, int index) {
		this.itemIndex = index;
		this.subtitles = subtitles;
		return this;
	}

	public SubtitleEditDialog setProject(SubtitleHost project) {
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
						saveFields(view, subtitles, itemIndex, project);
						dialog.dismiss();
					}
				}).setNeutralButton(getString(R.string.Delete), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteItem();
					}
				}).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_subtitleedit, null);

		// If setProject was not called, populateFields fills nothing and the layout keeps its
		// default values.
		populateFields(getActivity(), layout, project, itemIndex);
		b.setView(layout);
		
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
