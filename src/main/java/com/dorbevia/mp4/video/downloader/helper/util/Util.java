/*
 * Static helpers around downloaded media. Fixed lists of video, audio, image and document
 * extensions drive both the suffixes to watch for and the mapping from an extension to a data type
 * string. The rest wraps the media store, the media scanner, UTF-8 text files through commons-io,
 * and bitmap drawing. Extensions pass between these methods without the dot, except in
 * getExtensions.
 */
package com.dorbevia.mp4.video.downloader.helper.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.dorbevia.mp4.video.downloader.AppConfig;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Util {

    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "webm", "mkv", "flv", "avi", "mov", "m4v");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp");
    private static final List<String> DOC = Arrays.asList("pdf", "doc", "docx", "txt");

    /**
     * The media extensions a page, the clipboard or a typed URL is searched for, each with its dot.
     */
    public static ArrayList<String> getExtensions() {
        // Video first, then audio, giving 13 entries such as ".mp4" and ".mp3"; image and document
        // extensions are left out.
        ArrayList<String> extensions = new ArrayList<>();
        for (String ext : VIDEO)
            extensions.add("." + ext);
        for (String ext : AUDIO)
            extensions.add("." + ext);
        return extensions;
    }

    public static List<String> getVideoExtensions() {
        // The fixed-size list from Arrays.asList is returned itself. Add or remove throws
        // UnsupportedOperationException, and set would change what getDataType recognises.
        return VIDEO;
    }

    public static List<String> getAudioExtensions() {
        return AUDIO;
    }

    public static List<String> getImageExtensions() {
        return IMAGE;
    }

    /**
     * The extension of the URL's or path's last segment, without the dot, the query and the
     * fragment; "" when there is none.
     */
    public static String getExtension(String url) {
        String path = url.split("[?#]", 2)[0];
        return FilenameUtils.getExtension(FilenameUtils.getName(path));
    }

    /**
     * DATA_VIDEO, DATA_AUDIO, DATA_IMAGE or DATA_DOC for a dotless extension, else DATA_OTHER.
     */
    public static String getDataType(String extension) {
        // Lowercased, so "MP4" counts as video; a value with its dot, such as ".mp4", matches no
        // list and yields DATA_OTHER.
        String ext = extension.toLowerCase();
        if (VIDEO.contains(ext))
            return "DATA_VIDEO";
        if (AUDIO.contains(ext))
            return "DATA_AUDIO";
        if (IMAGE.contains(ext))
            return "DATA_IMAGE";
        if (DOC.contains(ext))
            return "DATA_DOC";
        return "DATA_OTHER";
    }

    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Replaces the characters that file systems refuse in a name with "_".
     */
    public static String cleanFileName(String name) {
        // Each of the nine characters in the class becomes "_", then surrounding whitespace is
        // trimmed: " a:b?.mp4 " gives "a_b_.mp4".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    public static String getMimeType(File file, ContentResolver contentResolver) {
        // Only the file name's extension, lowercased, decides the result: "clip.MP4" looks up
        // "mp4". An unknown or missing extension makes MimeTypeMap return null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()).toLowerCase());
    }

    /**
     * A media store that refuses (no provider, or a file the app does not own) is only logged.
     */
    public static void removeFromMediaStore(Context context, File file, String mimeType) {
        try {
            // Deletes media store rows on the external volume whose DATA column equals the
            // absolute path; the file on disk is not touched here.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (RuntimeException e) {
            AppConfig.log("unable to remove " + file + " from the media store " + e.getMessage());
        }
    }

    public static void scanFiles(Context context, String[] paths, String[] mimeTypes) {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
    }

    /**
     * A failed write is only logged.
     */
    public static void writeToFile(File file, String data) {
        try {
            // Replaces any existing content and creates missing parent directories first.
            FileUtils.writeStringToFile(file, data, "UTF-8");
        } catch (IOException e) {
            AppConfig.log("unable to write " + file + " " + e.getMessage());
        }
    }

    public static String readFile(File file) throws IOException {
        return FileUtils.readFileToString(file, "UTF-8");
    }

    /**
     * A copy of the bitmap with every visible pixel in the given colour.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and takes its colour from the filter, so
        // transparent areas stay transparent and soft edges stay soft.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap instance is returned, so drawing on the result changes the
        // drawable's image. A BitmapDrawable without a bitmap falls through to rendering.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without an intrinsic size report -1; clamping to 1 avoids the exception
        // createBitmap throws below 1, giving a 1×1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
