package video.tools.easysubtitles.helpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the video that goes with a subtitle: a file beside it with the same base name and a video
 * extension.
 */
public class VideoLocator {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            ".mp4", ".mkv", ".avi", ".mov", ".wmv", ".flv", ".webm", ".m4v",
            ".mpg", ".mpeg", ".3gp", ".ts", ".ogv", ".divx");

    /** Returns the video's path, or null when there is none. */
    public static String findVideo(String subtitlePath) {
        if (subtitlePath == null)
            return null;
        File subtitle = new File(subtitlePath);
        File[] siblings = subtitle.getAbsoluteFile().getParentFile().listFiles();
        if (siblings == null)
            return null;
        String base = baseName(subtitle.getName());
        for (File file : siblings) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0 && file.isFile() && baseName(name).equals(base)
                    && VIDEO_EXTENSIONS.contains(name.substring(dot).toLowerCase()))
                return file.getAbsolutePath();
        }
        return null;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
