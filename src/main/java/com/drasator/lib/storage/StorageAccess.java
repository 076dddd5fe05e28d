package com.drasator.lib.storage;

import android.content.Context;
import android.net.Uri;

/**
 * Keeps the storage tree the user granted (ACTION_OPEN_DOCUMENT_TREE), so FileHelper can write
 * through it where a plain write is refused.
 */
public class StorageAccess {

	private static final String PREFS = "storage_access";
	private static final String KEY_TREE = "tree_uri";

	public static void setTreeUri(Context context, Uri treeUri){
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_TREE, treeUri == null ? null : treeUri.toString()).apply();
	}

	/** The kept tree, or null when none was granted. */
	public static Uri getTreeUri(Context context){
		String uri = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TREE, null);
		return uri == null ? null : Uri.parse(uri);
	}
}
