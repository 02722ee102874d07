package com.galdetix.filemanager_bestexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * The device's part, for the start command and the tests: storage is its external storage, with
 * the MediaStore over it, the storage figures read from that folder's disk, media-player info for
 * every track and the storage permissions granted, as a user tapping Allow would.
 */
public class Device {

    public static void setUp(File storage) {
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        int total = (int) (storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
        int available = (int) (storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), total, available, available);
        ShadowStatFs.registerStats("/storage", total, available, available);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
