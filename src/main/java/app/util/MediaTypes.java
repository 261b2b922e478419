/*
 * Classifies a file name by its extension against two sets built once in the static initialiser: a
 * media set mixing audio and video containers, and a lossless set holding only flac. Lossy means
 * in the media set but not the lossless one, so "song.flac" is media but not lossy, while
 * "clip.mp4" is both.
 */
package app.util;

import java.util.HashSet;
import java.util.Set;

import app.file.FileTypeUtils;

public class MediaTypes {

    private static final Set<String> mediaExtensions;
    private static final Set<String> losslessExtensions;
    
    static {
        mediaExtensions = createMediaExtensions();
        losslessExtensions = createLosslessExtensions();
    }
    
    private static Set<String> createMediaExtensions() {
        Set<String> list = new HashSet<>();
        list.add("3gp");
        list.add("mp4");
        list.add("m4a");
        list.add("aac");
        list.add("ts");
        list.add("flac");
        list.add("gsm");
        list.add("mid");
        list.add("xmf");
        list.add("mxmf");
        list.add("rtttl");
        list.add("rtx");
        list.add("ota");
        list.add("imy");
        list.add("mp3");
        list.add("mkv");
        list.add("wav");
        list.add("ogg");
        list.add("amr");
        list.add("m4r");
        list.add("wma");
        list.add("ape");
        list.add("aiff");
        return list;
    }

    private static Set<String> createLosslessExtensions() {
        Set<String> list = new HashSet<>();
        list.add("flac");
        return list;
    }
    
    /**
     * Lookups are exact, case-sensitive HashSet matches against lowercase entries, so an uppercase
     * extension matches only if getFileExtension lowercases it.
     */
    public static boolean isMediaFile(String displayFileName) {
        String fileExtension = FileTypeUtils.getFileExtension(displayFileName);
        return mediaExtensions.contains(fileExtension);
    }
    
    public static boolean isLossyMediaFile(String displayFileName) {
        String fileExtension = FileTypeUtils.getFileExtension(displayFileName);
        return mediaExtensions.contains(fileExtension) && !losslessExtensions.contains(fileExtension);
    }
}
