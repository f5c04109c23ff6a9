/*
 * Static helpers for the app: they turn MediaStore cursor rows into media objects, convert
 * drawables to bitmaps, check mobile and Wi-Fi connectivity, convert between pixels and dp using
 * the system display metrics, and choose an unused numbered output file name. The methods share no
 * state; the two public static lists are held for callers and are not touched by this class.
 */
package com.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.model.ROITA_MediaObject;
import com.model.ROITA_MediaType;
import com.galvitra.cropvideovideocropper.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ROITA_Utils {
    /**
     * Mutable process-wide lists; nothing in this class reads or writes them, so their contents
     * depend entirely on other callers.
     */
    public static ArrayList<Integer> addViewPosition = new ArrayList<>();
    public static ArrayList<ROITA_MediaObject> cursorData = new ArrayList<>();

    /**
     * A BitmapDrawable hands back its own backing bitmap, so changing the result changes the
     * drawable. Any other drawable is rendered at its intrinsic size, which must be positive
     * because createBitmap rejects non-positive dimensions.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle and leave the bitmap
        // blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Expects an int id in column 0, a file path in column 1, and an "_id" column. A null or empty
     * cursor gives an empty list, and the cursor is closed on both the empty and the filled path.
     */
    public static List<ROITA_MediaObject> extractMediaList(Cursor cursor, ROITA_MediaType mediaType) {
        List<ROITA_MediaObject> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        do {
            String mediaFilePath = ROITA_Utils.getLong(cursor);
            Uri media = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaFilePath);
            mediaFilePath = cursor.getString(1);
            // File.lastModified returns 0 when the file does not exist, so missing files get a
            // creation time of 0.
            long creationTime = getCreationDate(mediaFilePath);
            int id = cursor.getInt(0);
            list.add(new ROITA_MediaObject(id, mediaFilePath, media.toString(), mediaType, creationTime));
        } while (cursor != null && cursor.moveToNext());
        cursor.close();
        return list;
    }

    public static String getLong(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndexOrThrow("_id")) + "";
    }

    private static long getCreationDate(String videoFile) {
        return new File(videoFile).lastModified();
    }

    /**
     * Returns false when the connectivity service is unavailable or when any exception is thrown.
     */
    public static boolean isInternetConnected(Context ctx) {
        boolean connected = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // Either network connected or connecting counts.
                NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) {
                    connected = true;
                }
                if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                    connected = true;
                }
                return connected;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int pxToDp(float px) {
        // densityDpi / DENSITY_DEFAULT (160) is the density scale. At 480 dpi, 300 px gives 100 dp,
        // truncated.
        return (int) (px / (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Density is the scale factor; at 3.0, 10 dp gives 30 px, with any fraction truncated.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static String getPath(Context context) {
        // The folder name here comes from a string resource, while getTargetFileName uses the
        // fixed name "Video Cropper".
        return android.os.Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.foldername);
    }

    public static String getTime(Cursor cursor, String key) {
        // Reads the named column as an int and formats it with ROITA_TimeUtils.
        return ROITA_TimeUtils.toFormattedTime(getInt(cursor, key));
    }

    public static int getInt(Cursor cursor, String key) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(key));
    }

    /**
     * The source name must contain a dot, since lastIndexOf would return -1 and substring would
     * then throw. For example, with clip-0.mp4 and clip-1.mp4 present, clip.mp4 yields ".../Video
     * Cropper/clip-2.mp4".
     */
    public static String getTargetFileName(String sourcePath) {
        File fileSource = new File(sourcePath);
        final String fileName = fileSource.getAbsoluteFile().getName();
        String[] existingFiles =
                new File(Environment.getExternalStorageDirectory() + "/" + "Video Cropper")
                        .getAbsoluteFile()
                        .list(
                                new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String name) {
                                        // Keeps only names sharing the source's stem and
                                        // extension, which is all the later contains check needs.
                                        return name != null && name.startsWith(fileName.substring(0, fileName.lastIndexOf("."))) && name.endsWith(fileName.substring(fileName.lastIndexOf(".")));
                                    }
                                });
        // A missing output folder means no name is taken yet
        List<String> targetFiles = existingFiles == null ? new ArrayList<String>() : Arrays.asList(existingFiles);
        // Pick the first "name-N.ext" not yet present in the output folder
        for (int i = 0; ; i++) {
            StringBuilder builder = new StringBuilder();
            builder.append(fileName.substring(0, fileName.lastIndexOf(".")));
            builder.append("-");
            builder.append(String.format("%d", i));
            builder.append(fileName.substring(fileName.lastIndexOf(".")));
            String targetName = builder.toString();
            if (!targetFiles.contains(targetName)) {
                // Only the path is returned and no file is created, so two calls before anything
                // is written return the same name.
                return new File(Environment.getExternalStorageDirectory() + "/" + "Video Cropper", targetName).getAbsolutePath();
            }
        }
    }
}
