/*
 * Shows a help page from the app's assets in a web view inside an alert dialog. show builds and
 * shows the dialog, and the dialog's show listener then calls loadPage, so the web view is looked
 * up only once the dialog is on screen.
 */
package video.tools.easysubtitles.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import video.tools.easysubtitles.R;

public class HelpDialog {

	private Dialog dialog;
	private Context context;
	private String pageName;
	private Activity activity;

	public HelpDialog(Activity a) {
		context = a;
		activity = a;
		// The default page, resolved inside the asset folder named by the help_path string.
		pageName = "index.html";
	}
	
	private void loadPage() {
		WebView wv = (WebView)dialog.findViewById(R.id.webview);
		wv.loadUrl("file:///android_asset/" + activity.getString(R.string.help_path) + "/" + pageName);
	}
	

	public void show() {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);

		b.setTitle(context.getString(R.string.HelpTitle));

		b.setView(activity.getLayoutInflater().inflate(R.layout.help, null));
		
		b.setNegativeButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		});

		dialog = b.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				loadPage();
			}
		});
		dialog.show();

		
	}

}
