/*
 * Helpers for attachment files kept in the app's private storage, and for the MIME types the app
 * accepts. getMessagingFile builds every stored path: a "files" folder under the app's files
 * directory, with an optional lowercased extension on the name. The storage checks and
 * startViewDocumentActivity all go through that path. Fixed MIME lists and a MIME-to-icon map
 * decide which uploads count as video or document and which icon a document shows. Other methods
 * read a file's name, size, type, playback duration or a readable size.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.ralretor.volngo.dev.Activities.ScAttachmentVideoActivity;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;

public class ScFileUtils {
    /**
     * Extension given to audio files in storage, so isAudioFileInStorage looks for "<name>.mp4".
     */
    public static final String APP_AUDIO_EXTENSION = "mp4";

    /**
     * Passes no extension, so the video must be stored under its bare name.
     */
    public static boolean isVideoFileInStorage(Context context, String fileName) {
            return getMessagingFile(context, fileName, null).exists();
    }

    public static boolean isDocumentFileInStorage(Context context, String fileName, String mimeType) {
            return getMessagingFile(context, fileName, mimeType).exists();
    }

    public static boolean isAudioFileInStorage(Context context, String fileName) {
        return getMessagingFile(context, fileName, APP_AUDIO_EXTENSION).exists();
    }

    /**
     * Despite its name, mimetype is used as a file extension: ("abc", "PDF") gives
     * <filesDir>/files/abc.pdf, and null or empty gives <filesDir>/files/abc. The folder is
     * created when missing, so callers can write to the returned path.
     */
    public static File getMessagingFile(Context context, String fileName, String mimetype) {
            File fileDirectory = new File(context.getFilesDir(), "files");
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }
            String fullName = fileName;
            if (!TextUtils.isEmpty(mimetype)) {
                fullName += "." + mimetype.toLowerCase();
            }
            return new File(fileDirectory, fullName);
    }

    public static String getMimeTypeFromFileName(String fileName) {
        // The extension comes from the name treated as a URL. The MIME lookup can return null when
        // the extension is not known.
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            return mime.getMimeTypeFromExtension(extension);
        }

        return null;
    }

    public static String getNameFromFile(File file) {
        // Removes any path part left in the name, leaving only the last segment.
        return FilenameUtils.getName(file.getName());
    }

    public static String getMimeTypeFromFile(File file) {
        String fileType;

        Uri uri = Uri.fromFile(file);
        if (uri.getScheme().equals("content")) {
            fileType = ScApplication.getInstance().getContentResolver().getType(uri);
        } else {
            // Matches on the extension of the file URI, lowercased because MimeTypeMap keys are
            // lowercase. The result is null if the extension is not known.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        return fileType;
    }

    public static String getSizeFromFile(File file) {
        // Byte count as a decimal string; File.length gives 0 for a file that does not exist.
        return Long.toString(file.length());
    }

    public static String getExtensionFromMime(String mime) {
        if (mime != null) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        }

        return null;
    }

    /**
     * Returns the METADATA_KEY_DURATION value, a string in milliseconds, or null when the source
     * has none. Exceptions from setDataSource reach the caller.
     */
    public static String getDurationFromFile(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        String duration;
        try {
            metaRetriever.setDataSource(context, uri);
            duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                // Declared to throw IOException since API 33.
                metaRetriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
        return duration;
    }

    public static boolean isMimeTypePDF(String mimeType) {
        // Exact, case-sensitive comparison; a null or empty value gives false.
        if (!TextUtils.isEmpty(mimeType) && mimeType.equals("application/pdf")) {
            return true;
        }
        return false;
    }

    /**
     * Picks the largest 1024-based unit that fits: 1536 bytes gives log10(1536)/log10(1024) ≈
     * 1.06, which becomes 1, and 1536/1024 formats as "1.5 KB". A value of 500 stays "500 B", and
     * zero or a negative value gives "0".
     */
    public static String getReadableFileSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * A new array on each call, so callers may change it freely.
     */
    public static String[] getAcceptableVideoMimeTypes() {
        List<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("video/quicktime");
        mimeTypes.add("video/mp4");
        return mimeTypes.toArray(new String[mimeTypes.size()]);
    }

    public static String[] getAcceptableImageMimeTypes() {
        List<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("image/png");
        mimeTypes.add("image/jpg");
        mimeTypes.add("image/jpeg");
        mimeTypes.add("image/gif");
        return mimeTypes.toArray(new String[mimeTypes.size()]);
    }

    /**
     * Built again on every call. Its keys are the full set of accepted document types, which also
     * includes the image and video types.
     */
    private static HashMap<String, Integer> getAcceptableDocumentMimeTypeToResourceMap() {
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put("image/png", R.drawable.icon_png);
        hashMap.put("image/jpg", R.drawable.icon_jpg);
        hashMap.put("image/jpeg", R.drawable.icon_jpg);
        hashMap.put("image/gif", R.drawable.icon_gif);
        hashMap.put("video/quicktime", R.drawable.ic_description_white_24dp);
        hashMap.put("video/mp4", R.drawable.ic_description_white_24dp);
        hashMap.put("application/pdf", R.drawable.icon_pdf);
        hashMap.put("application/msword", R.drawable.icon_word);
        hashMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.icon_word);
        hashMap.put("application/vnd.ms-excel", R.drawable.icon_excel);
        hashMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.icon_excel);
        hashMap.put("application/rtf", R.drawable.icon_rtf);
        hashMap.put("application/vnd.google-apps.document", R.drawable.icon_doc);
        hashMap.put("application/vnd.google-apps.spreadsheet", R.drawable.icon_doc);
        hashMap.put("application/vnd.google-apps.presentation", R.drawable.icon_doc);
        return hashMap;
    }

    public static String[] getAcceptableDocumentMimeTypes() {
        // Keys come from a HashMap, so their order in the array is not fixed.
        List<String> mimeTypes = new ArrayList<>(getAcceptableDocumentMimeTypeToResourceMap().keySet());
        return mimeTypes.toArray(new String[mimeTypes.size()]);
    }

    /**
     * A null, empty or unlisted type falls back to the generic description icon, which the video
     * types also use.
     */
    public static int getDocumentDrawableResourceFromMimeType(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            Integer drawableResourceId = getAcceptableDocumentMimeTypeToResourceMap().get(mimeType);
            if (drawableResourceId != null) {
                return drawableResourceId;
            }
        }

        return R.drawable.ic_description_white_24dp;
    }

    public static boolean isMimeTypeVideo(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        for (String acceptableVideoMimeType : getAcceptableVideoMimeTypes()) {
            if (acceptableVideoMimeType.equals(mimeType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True for any key of the icon map, so image and video types also count as documents here.
     */
    public static boolean isMimeTypeDocument(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        for (String acceptableDocumentMimeType : getAcceptableDocumentMimeTypes()) {
            if (acceptableDocumentMimeType.equals(mimeType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * extension is appended to file_name exactly as in getMessagingFile, so it must match how the
     * file was saved. FileProvider throws IllegalArgumentException when the file is outside the
     * paths set up for that authority.
     */
    public static void startViewDocumentActivity(Context context, String file_name, String mime_type, String extension) {
        File messagingFile = getMessagingFile(context, file_name, extension);
        String authority = context.getString(R.string.file_storage_authority);
        Uri uri = FileProvider.getUriForFile(context, authority, messagingFile);
        Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
        openFileIntent.setDataAndType(uri, mime_type);
        // Lets the viewing app read this private file through the content URI for this intent
        // only.
        openFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The error text is read before starting the activity; if no installed app handles the
        // type, it is shown as a long toast.
        String error = context.getString(R.string.ERROR_NO_APPLICATION_FOR_FILE_TYPE);
        try {
            context.startActivity(openFileIntent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        }
    }

    public static void startViewVideoActivity(Context context, String fileName) {
        Intent intent = new Intent(context, ScAttachmentVideoActivity.class);
        // The player screen gets the file name under the "id" extra.
        intent.putExtra("id", fileName);
        context.startActivity(intent);
    }
}
