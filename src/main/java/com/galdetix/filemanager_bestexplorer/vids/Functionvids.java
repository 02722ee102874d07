package com.galdetix.filemanager_bestexplorer.vids;

import android.content.Context;
import android.provider.MediaStore;

import com.galdetix.filemanager_bestexplorer.Pic.Functionpics;

/**
 * The picture helpers, with the count taken from the video tables.
 */
public class Functionvids extends Functionpics {

    public static String getCount(Context context, String album_name) {
        return count(context, album_name, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
    }
}
