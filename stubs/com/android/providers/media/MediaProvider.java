/*
 * Stand-in for the device's media provider (authority "media") and its media scanner, which the
 * host here does not have. Each query indexes the external storage folder anew, as the scanner
 * would: files by the type of their extension go into the images, video and audio tables of the
 * external volume; the tables of the internal volume stay empty. It only answers queries.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final String[] KINDS = {"images", "video", "audio"};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String volume : new String[]{"external", "internal"}) {
            for (String kind : KINDS) {
                db.execSQL("CREATE TABLE " + volume + "_" + kind + " (_id INTEGER PRIMARY KEY, _data TEXT,"
                        + " _display_name TEXT, bucket_display_name TEXT, date_modified INTEGER, _size INTEGER)");
            }
        }
        return true;
    }

    /**
     * Answers content://media/VOLUME/KIND/media, for example external/images/media.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        scan();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(path.get(0) + "_" + path.get(1));
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan() {
        db.beginTransaction();
        try {
            for (String kind : KINDS) {
                db.delete("external_" + kind, null, null);
            }
            index(Environment.getExternalStorageDirectory());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void index(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                index(file);
                continue;
            }
            String name = file.getName();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            if (type == null) {
                continue;
            }
            String kind = type.startsWith("image/") ? "images" : type.startsWith("video/") ? "video"
                    : type.startsWith("audio/") ? "audio" : null;
            if (kind == null) {
                continue;
            }
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("bucket_display_name", dir.getName());
            row.put("date_modified", file.lastModified() / 1000);
            row.put("_size", file.length());
            db.insert("external_" + kind, null, row);
        }
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null for every uri, unlike the device's media provider, which returns
        // the MIME type of the item or directory the uri names.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored and null is returned here, unlike the device's provider, which adds a
        // row and returns its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // No row is removed and 0 is returned here, whereas the device's provider deletes the
        // matching rows and returns how many it deleted.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
