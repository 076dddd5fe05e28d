/*
 * Ties a video file to the open subtitle file, and can rename one or both so that they share a
 * base name. show opens a file chooser. Picking a file stores it in videoFile, then either
 * completes at once when the names already match or opens a second dialog with options. That
 * second dialog reuses the dialog field, and applyAssociation reads its radio buttons to do one of
 * four things: set the video path, save the subtitles under the video's name, rename the video to
 * the subtitle's name, or give both files a new name. Cancel never calls the listener.
 */
package video.tools.easysubtitles.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.toolkit.android.filechooser.FileChooserAdapter;
import com.toolkit.android.files.FileHelper;

import java.io.File;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.subtitles.SubtitleFile;
import video.tools.easysubtitles.subtitles.SubtitleHistory;

public class VideoAssociateDialog {

	/**
	 * Holds whichever dialog is currently shown, first the chooser and then the option dialog, so
	 * findViewById looks in the one on screen.
	 */
	private Dialog dialog;
	private Context context;
	File videoFile;
	File subtitleFile;
	private Activity activity;
	private AssociateListener listener;
	
	public static interface AssociateListener {
		/**
		 * Called when an association attempt has finished.
		 */
		void onComplete();
	}
	
	SubtitleFile subtitles;
	public VideoAssociateDialog(SubtitleFile subtitles, Activity a, AssociateListener listener) {
		context = a;
		activity = a;
		this.listener = listener;
		this.subtitles = subtitles;
	}

	private FileChooserAdapter fileChooser;
	String selectedPath;
	
	/**
	 * Removes the text from the last dot on, unless that dot is the first character; for example
	 * "/a/movie.mkv" gives "/a/movie". A dot in a folder name also counts when the file has no
	 * extension, so "/a.b/movie" gives "/a".
	 */
	private String stripExtension (String str) {
		   int pos = str.lastIndexOf(".");
		   if (pos > 0) {
		      str = str.substring(0, pos);
		   }
		   return str;
		}
	
	/**
	 * Returns the last dot and what follows it, such as ".srt" for "clip.srt". It returns an empty
	 * string when there is no dot or the only dot is the first character.
	 */
	private String getExtension (String str) {
		   int pos = str.lastIndexOf(".");
		   if (pos > 0) {
		      str = str.substring(pos);
		   } else return "";
		   
		   return str;
		}
	
	private void showFileChooser() {

		ListView list = (ListView) dialog.findViewById(R.id.ListFileChooser);
		fileChooser = new FileChooserAdapter(context, list);
		list.setAdapter(fileChooser);

		fileChooser.setOnFileClickListener(new FileChooserAdapter.OnFileClickListener() {

			@Override
			public void onFileClick(String selected) {
				selectedPath = selected;
				
				VideoAssociateDialog.this.onFileSelected();
			}
		});
	}
	
	private void onFileSelected() {
		videoFile = new File(selectedPath);
		subtitleFile = new File(subtitles.getPath());
		dialog.dismiss();
		
		// Whole paths without extensions are compared, so the two files count as already
		// associated only if they share both folder and base name.
		if (stripExtension(subtitleFile.getAbsolutePath()).equals(stripExtension(videoFile.getAbsolutePath())))
			listener.onComplete();
		else
			showVideoSelectDialog();
	}
	
	private void setupVideoNameDialog() {
		
		TextView textName = (TextView)dialog.findViewById(R.id.video_associate_mvName);
		textName.setText(stripExtension(videoFile.getName()));
		
		LinearLayout textNameGroup = (LinearLayout)dialog.findViewById(R.id.video_associate_mvNameGroup);
		// The new-name field stays hidden until the "both" option is checked, and its text starts
		// as the video's name without its extension.
		textNameGroup.setVisibility(View.GONE);
		
		RadioButton both = (RadioButton)dialog.findViewById(R.id.video_associate_mvBoth);
		both.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					LinearLayout textNameGroup = (LinearLayout)dialog.findViewById(R.id.video_associate_mvNameGroup);
					textNameGroup.setVisibility(View.VISIBLE);
				} else {
					LinearLayout textNameGroup = (LinearLayout)dialog.findViewById(R.id.video_associate_mvNameGroup);
					textNameGroup.setVisibility(View.GONE);
				}
			}
		});
		
	}

	private void applyAssociation() {
		
		// Only the first checked option is applied. If none is checked, nothing happens and
		// onComplete is not called.
		if (((RadioButton)dialog.findViewById(R.id.video_associate_mvNone)).isChecked()) {
			dialog.dismiss();
			subtitles.setVideoPath(videoFile.getAbsolutePath());
			listener.onComplete();
		} else if (((RadioButton)dialog.findViewById(R.id.video_associate_mvSub)).isChecked()) {
			dialog.dismiss();
			
			// The old path is kept so it can be reopened if saving fails, or removed from history
			// and deleted if saving succeeds.
			String old = subtitles.getPath();
			
			subtitles.setVideoPath(videoFile.getAbsolutePath());
			
			// The video's path without extension plus the subtitle's extension; for example, video
			// /v/clip.mp4 and subtitle movie.srt give /v/clip.srt.
			File f = new File(stripExtension(videoFile.getAbsolutePath()) + getExtension(subtitleFile.getName()));
			
			subtitles.open(f.getAbsolutePath());
			// A return value of 0 from save counts as success; any other value is handled as a
			// failure.
			if (subtitles.save()==0) {
				SubtitleHistory.removeFromHistory(context, old);
				new FileHelper(activity, old).delete();
				SubtitleHistory.addToHistory(context, subtitles.getPath());
				Toast.makeText(activity,activity.getString(R.string.MsgOperationSuccessful), Toast.LENGTH_LONG).show();	
				} else {
					subtitles.open(old);
					Toast.makeText(activity,activity.getString(R.string.MsgOperationFailed), Toast.LENGTH_LONG).show();
					
				}
				listener.onComplete();
			
		
			
		} else if (((RadioButton)dialog.findViewById(R.id.video_associate_mvVid)).isChecked()) {
			
			dialog.dismiss();
			
			// Here the video moves next to the subtitle instead: subtitle /s/movie.srt and video
			// clip.mp4 give /s/movie.mp4.
			File newVid = new File(stripExtension(subtitleFile.getAbsolutePath()) + getExtension(videoFile.getName()));
			
			// If the rename fails, the video path is left unchanged.
			if (videoFile.renameTo(newVid))
				subtitles.setVideoPath(newVid.getAbsolutePath());
			else
				Toast.makeText(activity,activity.getString(R.string.MsgOperationFailed), Toast.LENGTH_LONG).show();
			listener.onComplete();
		} else if (((RadioButton)dialog.findViewById(R.id.video_associate_mvBoth)).isChecked()) {
			
			String newFolder = videoFile.getParent();
			String newName = ((TextView)dialog.findViewById(R.id.video_associate_mvName)).getText().toString();
			// The base name comes from the editable field and both files go into the video's
			// folder, so the subtitle may move to a different folder.
			String newPath = newFolder + File.separator + newName ;
			
			dialog.dismiss();
			
			String old = subtitles.getPath();
			
			File f = new File(newPath + getExtension(subtitleFile.getName()));
			File v = new File(newPath + getExtension(videoFile.getName()));
			
			 
			subtitles.open(f.getAbsolutePath());
			if (subtitles.save()==0) {
				// The old entry leaves the history only once the new file is saved.
				SubtitleHistory.removeFromHistory(context, old);
				new FileHelper(activity, old).delete();
				// The video is renamed only after the subtitle has been saved. If the rename
				// fails, the video path is left unchanged.
				if (videoFile.renameTo(v)) {
					subtitles.setVideoPath(v.getAbsolutePath());
					Toast.makeText(activity,activity.getString(R.string.MsgOperationSuccessful), Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(activity,activity.getString(R.string.MsgOperationFailed) + ": video not renamed", Toast.LENGTH_LONG).show();
				SubtitleHistory.addToHistory(context, subtitles.getPath());
							} else {
					subtitles.open(old);
					Toast.makeText(activity,activity.getString(R.string.MsgOperationFailed), Toast.LENGTH_LONG).show();
					
				}
				listener.onComplete();
			
		}
		
	}
	
	public void show() {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);

		b.setTitle(context.getString(R.string.VideoAssociate));

		b.setView(activity.getLayoutInflater().inflate(R.layout.dialog_file_open, null));
		
		b.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				

				dialog.dismiss();
			}
		});
		
		dialog = b.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				showFileChooser();
			}
		});
		dialog.show();

		
	}
	
	public void showVideoSelectDialog() {
		
		AlertDialog.Builder b = new AlertDialog.Builder(activity);

		b.setTitle(context.getString(R.string.VideoAssociate));

		
		b.setView(activity.getLayoutInflater().inflate(R.layout.dialog_file_video_select, null));
		
		b.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		
		
		b.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				applyAssociation();
			}
		});
		
		
		dialog = b.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				// Runs once the dialog is showing, so the option views can be looked up in it.
				setupVideoNameDialog();
			}
		});
		dialog.show();

		
	}
}
