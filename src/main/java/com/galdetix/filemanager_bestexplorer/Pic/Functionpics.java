/*
 * Static helpers for the media screens: dp-to-pixel scaling, MediaStore seconds as sortable text,
 * a permission check, and a map of one album's fields. count adds up a bucket's rows over whatever
 * tables it is handed, so getCount here passes the image tables and a subclass can pass others.
 */
package com.galdetix.filemanager_bestexplorer.Pic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Helpers shared by the picture screens, and through Functionvids by the video screens.
 */
public class Functionpics {

    public static float convertDpToPixel(float dp, Context context) {
        // At 480 dpi the factor is 480 / 160 = 3, so 10 dp gives 30 px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Formats MediaStore's DATE_MODIFIED, in seconds, as "yyyy-MM-dd HH:mm:ss", so comparing two
     * results as strings orders them by time.
     */
    public static String converToTime(String seconds) {
        // Seconds times 1000 give Date's milliseconds, shown in the default time zone; Locale.US
        // keeps the digits ASCII, and a null or non-numeric string throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(Long.parseLong(seconds) * 1000));
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // Returns at the first permission not granted; passing none gives true.
                return false;
            }
        }
        return true;
    }

    /**
     * Number of images in the bucket, external and internal tables together.
     */
    public static String getCount(Context context, String album_name) {
        return count(context, album_name, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
    }

    protected static String count(Context context, String album_name, Uri... tables) {
        int count = 0;
        for (Uri table : tables) {
            // The name is bound through "?", so quotes in it need no escaping; only the row count
            // is used.
            Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{album_name}, null);
            count += cursor.getCount();
            cursor.close();
        }
        // Two external rows and none internal give "2".
        return String.valueOf(count);
    }

    public static HashMap<String, String> mappingInbox(String album_name, String path, String name, String timestamp, String date, String count) {
        HashMap<String, String> map = new HashMap<>();
        map.put("album_name", album_name);
        map.put("path", path);
        map.put("name", name);
        map.put("timestamp", timestamp);
        map.put("date", date);
        map.put("count", count);
        return map;
    }
}
