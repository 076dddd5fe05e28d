/*
 * Keeps recently used file paths as one ";"-joined string under a single key in the app's private
 * preferences. getHistory splits the string and drops empty pieces. addToHistory puts a new path
 * in front, removeFromHistory cuts one whole entry out, and clearHistory stores "". A path that
 * contains ";" would come back as several entries.
 */
package video.tools.easysubtitles.subtitles;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SubtitleHistory {
	
	public static ArrayList<String> getHistory(Context context){
		SharedPreferences settings = context.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
		String files = settings.getString("SUBTITLE_HISTORY", "");
		ArrayList<String> history = new ArrayList<String>();
		// The empty default splits into a single empty piece, which the check below drops, giving
		// an empty list.
		String[] entries = files.split(";");
		for (int i = 0; i < entries.length; i++)
			if (!entries[i].equals("")){
				history.add(entries[i]);
			}
		return history;
	}
	
	public static void addToHistory(Context context, String file){
		SharedPreferences settings = context.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
		String files = settings.getString("SUBTITLE_HISTORY", "");
		// A path already in the history is not added again. New paths go to the front.
		if (!getHistory(context).contains(file)){
			SharedPreferences.Editor settingsEditor = settings.edit();
			settingsEditor.putString("SUBTITLE_HISTORY", file+";"+files);
			// commit writes to storage before returning, so a getHistory call right after sees the
			// new entry.
			settingsEditor.commit();
		}
	}
	
	public static void clearHistory(Context context){
		SharedPreferences settings = context.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString("SUBTITLE_HISTORY","");
		settingsEditor.commit();		
	}
	
	public static void removeFromHistory(Context context, String file){
		SharedPreferences settings = context.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
		String files = settings.getString("SUBTITLE_HISTORY", "");
		// indexOf also matches part of a longer path, and the replace below then leaves the string
		// unchanged. Removing "a/x.srt" from "b/x.srt;a/x.srt;" goes through ";b/x.srt;" and
		// returns "b/x.srt;".
		if (files.indexOf(file) > -1){
			SharedPreferences.Editor settingsEditor = settings.edit();
			// Removes the entry together with its trailing separator. The leading ";" keeps a
			// longer path that ends with this one.
			files = (";"+files).replace(";"+file+";", ";").substring(1);
			settingsEditor.putString("SUBTITLE_HISTORY", files);
			settingsEditor.commit();
		}
	}
}
