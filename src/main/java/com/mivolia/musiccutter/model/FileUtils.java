package com.mivolia.musiccutter.model;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    /**
     * True for an existing file of a format the cutter reads: MP3 or WAV, by its extension.
     */
    public static boolean isValidFile(String path) {
        if (path == null) return false;
        String name = path.toLowerCase(Locale.US);
        return (name.endsWith(".mp3") || name.endsWith(".wav")) && new File(path).isFile();
    }
}
