package video.tools.easysubtitles.helpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The encodings a subtitle file can be read with. An encoding id is a position in getNames();
 * position 0 is auto-detect (UTF-16 when the file has its byte-order mark, else UTF-8).
 */
public class Encodings {

	private static final String[] NAMES = {
		"Auto-detect", "UTF-8", "UTF-16", "ISO-8859-1", "ISO-8859-2", "ISO-8859-15",
		"windows-1250", "windows-1251", "windows-1252", "windows-1253", "windows-1254",
		"windows-1256", "KOI8-R", "Shift_JIS", "EUC-KR", "GB18030", "Big5"
	};

	public static int getAutoDetectId(){ return 0; }

	public static String getUtf16Name(){ return "UTF-16"; }

	public static String getDefaultName(){ return "UTF-8"; }

	/** The charset name for an id; auto-detect and unknown ids give the default. */
	public static String getName(int id){
		return (id <= 0 || id >= NAMES.length) ? getDefaultName() : NAMES[id];
	}

	public static String[] getNames(){ return NAMES.clone(); }

	/** True when the file starts with a UTF-16 byte-order mark (FE FF or FF FE). */
	public static boolean isUtf16(String path){
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			int b0 = in.read(), b1 = in.read();
			return (b0 == 0xFE && b1 == 0xFF) || (b0 == 0xFF && b1 == 0xFE);
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) try { in.close(); } catch (IOException e) { }
		}
	}
}
