package com.toolkit.android.files;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.drasator.lib.storage.StorageAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A file by its path. Writing falls back to the storage tree the user granted
 * (StorageAccess) when a plain write is refused, e.g. on a removable card.
 */
public class FileHelper {

	private final Context context;
	private final String path;

	public FileHelper(Context context, String path){
		this.context = context;
		this.path = path;
	}

	public String getPath(){ return path; }

	public boolean exists(){ return new File(path).exists(); }

	public boolean delete(){ return new File(path).delete(); }

	/** A stream on the file, or null when it can't be opened. */
	public InputStream getInputStream(){
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/** Writes the text as UTF-8, replacing the file. False when neither way can write it. */
	public boolean write(String text){
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		try {
			OutputStream out = new FileOutputStream(path);
			try { out.write(data); } finally { out.close(); }
			return true;
		} catch (IOException e) {
			Log.d("FILEHELPER", "Plain write failed: " + e.getMessage());
		}
		return writeThroughTree(data);
	}

	private boolean writeThroughTree(byte[] data){
		Uri tree = StorageAccess.getTreeUri(context);
		if (tree == null)
			return false;
		try {
			// Tree document id "volume:rel/path": the file's path must lie under that folder.
			String id = DocumentsContract.getTreeDocumentId(tree);
			String volume = id.substring(0, id.indexOf(':'));
			String rel = id.substring(id.indexOf(':') + 1);
			String marker;
			if (rel.length() > 0)
				marker = "/" + rel + "/";
			else if (volume.equals("primary"))
				marker = Environment.getExternalStorageDirectory().getPath() + "/";
			else marker = "/" + volume + "/";
			int pos = path.indexOf(marker);
			if (pos < 0)
				return false;
			String[] parts = path.substring(pos + marker.length()).split("/");
			DocumentFile doc = DocumentFile.fromTreeUri(context, tree);
			for (int i = 0; i < parts.length && doc != null; i++){
				DocumentFile child = doc.findFile(parts[i]);
				if (child == null)
					child = (i < parts.length - 1) ? doc.createDirectory(parts[i])
							: doc.createFile("application/octet-stream", parts[i]);
				doc = child;
			}
			if (doc == null)
				return false;
			OutputStream out = context.getContentResolver().openOutputStream(doc.getUri(), "wt");
			if (out == null)
				return false;
			try { out.write(data); } finally { out.close(); }
			return true;
		} catch (Exception e) {
			Log.d("FILEHELPER", "Tree write failed: " + e.getMessage());
			return false;
		}
	}
}
