/*
 * Holds one subtitle or style entry: text, optional actor, effect and style, and start and end
 * times kept both as "HH:mm:ss,SSS" text and as milliseconds. Constructors and text setters parse
 * the text into milliseconds, while time setters and shift format the milliseconds back into text,
 * keeping the two in step. compareTo orders lines by start time for sortLines.
 */
package video.tools.easysubtitles.subtitles;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SubtitleLine implements Comparable{

	public final static int KIND_SUBTITLE = 1;
	public final static int KIND_STYLE = 2;
	
	private String text;
	private String startText;
	private String endText;
	private String actor;
	private String effect;
	private String style;
	private int kind;
	private long startTime;
	private long endTime;
	/**
	 * This is what SimpleDateFormat yields for "00:00:00,000" in the default time zone.
	 * Subtracting it after parsing gives milliseconds since midnight, and adding it back before
	 * formatting cancels the zone offset.
	 */
	private long baseTime;
	
	public SubtitleLine(){
		this.kind = KIND_SUBTITLE;
		startText = "00:00:00,000";
		endText = "00:00:00,000";
		text = "";
		normalizeTimes();
	}
	
	public SubtitleLine(String text, String startText, String endText){
		this.kind = KIND_SUBTITLE;
		this.startText = startText;
		this.endText = endText;
		this.text = text;
		normalizeTimes();
	}
	
	public SubtitleLine(String text, String startText, String endText, String actor, String effect){
		this.kind = KIND_SUBTITLE;
		this.startText = startText;
		this.endText = endText;
		this.text = text;
		this.actor = actor;
		this.effect = effect;
		normalizeTimes();
	}
	
	public SubtitleLine setKind(int kind){ this.kind = kind; return this; }	
	
	/**
	 * baseTime must be set before parseTime runs. parseTime pads the text it parses, so a time
	 * without milliseconds parses too.
	 */
	public void normalizeTimes(){
		try {
			baseTime = new SimpleDateFormat("HH:mm:ss,SSS").parse("00:00:00,000").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		startTime = parseTime(startText);
		endTime = parseTime(endText);
		startText = normalizeTimestamp(startText);
		endText = normalizeTimestamp(endText);
	}
	
	private long parseTime(String timestamp){
		long time = 0;
		try {
			// For example, "0:01:02,5" normalises to "00:01:02,005" and parses to 62005, so a
			// single digit after the comma counts as milliseconds. A parse failure leaves 0.
			time = new SimpleDateFormat("HH:mm:ss,SSS").parse(normalizeTimestamp(timestamp)).getTime();
			time -= baseTime;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	private String formatTime(long time){
		return normalizeTimestamp(new SimpleDateFormat("HH:mm:ss,SSS").format(time+baseTime));
	}
	
	public void shift(boolean forward, int diffHours, int diffMinutes, int diffSeconds, int diffMilliseconds){
		startTime = shiftTime(startTime, forward, diffHours, diffMinutes, diffSeconds, diffMilliseconds);
		endTime = shiftTime(endTime, forward, diffHours, diffMinutes, diffSeconds, diffMilliseconds);
		startText = formatTime(startTime);
		endText = formatTime(endTime);
	}
	
	/**
	 * Returns 0 on a parse failure, and also going backward when the line time is not greater than
	 * the offset, so times never drop below zero.
	 */
	private long shiftTime(long time, boolean forward, int diffHours, int diffMinutes, int diffSeconds, int diffMilliseconds){
		long r = 0;
		long diff;
		String sec_ms = String.valueOf(diffMilliseconds);
		if (diffMilliseconds < 10)
			sec_ms = "00"+sec_ms;
		else if (diffMilliseconds < 100)
			sec_ms = "0"+sec_ms;
		try {
			// The offset is built as text and parsed: 0 h, 1 min, 2 s, 5 ms becomes "0:1:2,005",
			// which is 62005 after subtracting baseTime.
			diff = new SimpleDateFormat("HH:mm:ss,SSS").parse(diffHours+":"+diffMinutes+":"+diffSeconds+","+sec_ms).getTime();
			diff -= baseTime;
			if (forward)
				r = time + diff;
			else{
				if (time > diff)
					r = time - diff;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return r;
	}
	
	/**
	 * Returns number - count zeros, or none when count is already at least number; for example,
	 * (1, 3) gives "00".
	 */
	private static String padZeros(int count, int number){
		String r = "";
		for (int i = count; i < number; i++)
			r = "0"+r;
		return r;
	}
	
	/**
	 * A 12-character string is returned unchanged. Otherwise each field is padded, and a missing
	 * comma adds ",000", so "1:2:3" becomes "01:02:03,000". The input needs at least two ":",
	 * because with fewer, indexOf returns -1 and substring throws.
	 */
	public static String normalizeTimestamp(String timestamp){
		String result = timestamp;
		if (timestamp.length() != 12){
			int pos = timestamp.indexOf(":");
			result = padZeros(pos, 2)+timestamp.substring(0, pos)+":";
			timestamp = timestamp.substring(pos+1, timestamp.length());
			pos = timestamp.indexOf(":");
			result += padZeros(pos, 2)+timestamp.substring(0, pos)+":";
			timestamp = timestamp.substring(pos+1, timestamp.length());
			pos = timestamp.indexOf(",");
			if (pos < 0)
				result += padZeros(timestamp.length(), 2)+timestamp+",000";
			else{
				result += padZeros(pos, 2)+timestamp.substring(0, pos)+",";
				timestamp = timestamp.substring(pos+1, timestamp.length());
				result += padZeros(timestamp.length(), 3)+timestamp;
			}
		}
		return result;
	}
	
	public long getStartTimeValue() { return startTime; }
	
	public long getEndTimeValue() { return endTime; }
	
	/**
	 * The text is formatted through the 0 to 23 "HH" field, so at 24 hours or more the hour shown
	 * wraps while the millisecond value keeps the full time.
	 */
	public void setStartTime(long time) {
		this.startTime = time;
		startText = formatTime(startTime);
	}
	
	public void setEndTime(long time) {
		this.endTime = time;
		endText = formatTime(endTime);
	}

	public SubtitleLine setText(String text) {
		this.text = text;
		return this;
	}

	public SubtitleLine setStartText(String startText) {
		this.startText = normalizeTimestamp(startText);
		startTime = parseTime(startText);
		return this;
	}

	public void setEndText(String endText) {
		this.endText = normalizeTimestamp(endText);
		endTime = parseTime(endText);
	}
	
	public SubtitleLine setStyle(String style){ this.style = style; return this; }
	
	public void setActor(String actor){ this.actor = actor; }

	public void setEffect(String effect){ this.effect = effect; }
	
	public String getStyle(){ return style; }
	
	public String getText(){ return text; }

	public String getStartText(){ return startText; }

	public String getEndText(){ return endText; }
	
	public String getActor(){ return actor; }
	
	public String getEffect(){ return effect; }
	
	public int getKind(){ return kind; }

	@Override
	public int compareTo(Object other) {
		int r = 0;
		if (getStartTimeValue() < ((SubtitleLine)other).getStartTimeValue())
			r = -1;
		else if (getStartTimeValue() > ((SubtitleLine)other).getStartTimeValue())
			r = 1;
		return r;
	}
}
