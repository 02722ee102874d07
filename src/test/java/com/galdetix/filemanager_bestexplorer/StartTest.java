/*
 * Drives MainActivity under Robolectric through what a user sees: the storage screen with its
 * tiles and sizes, music playback with the pause button, the settings screen, and the storage
 * permission flow of the Pictures and Videos screens. Helpers inherited from AppTest create files
 * under storage, open tiles, tap rows, go back and run queued work through idle. The music test
 * reaches the player and the pause button through Common's static fields, so the same instances
 * stay reachable after the screen is rebuilt.
 */
package com.galdetix.filemanager_bestexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdetix.filemanager_bestexplorer.Common.Common;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void opensOnStorageWithItsTilesAndTheFreeAndTotalSizes() {
        // With the shadow's block size of 4096 bytes, 2621440 blocks are 10 GiB and 524288 free
        // blocks are 2 GiB, shown as "2 GB / 10 GB"; the bar's max is the total in whole gigabytes
        // and its progress is the used part, 10 - 2 = 8.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2621440, 524288, 524288);
        // 15000000 blocks of 4096 bytes are 57.22 GiB and 1000000 free blocks are 3.81 GiB, as the
        // external texts below expect; both stats are registered before setupActivity so they are
        // in place when the screen is first built.
        ShadowStatFs.registerStats("/storage", 15000000, 1000000, 1000000);
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();

        assertTrue(shown() instanceof Storage);
        assertTrue(activity.getSupportActionBar() != null);
        assertTrue(activity.findViewById(R.id.adView1) instanceof AdView);
        // The tile order checked here matches the indices passed to tile in the other tests: 1
        // leads to pictures, 2 to music and 3 to videos.
        assertEquals(Arrays.asList("Favourites", "Pictures", "Music", "Videos", "Downloads"),
                rows((GridView) activity.findViewById(R.id.subMyMainList)));
        assertEquals("2 GB / 10 GB", ((TextView) activity.findViewById(R.id.sdCardSize)).getText().toString());
        assertEquals("3.81 GB / 57.22 GB", ((TextView) activity.findViewById(R.id.sdCardEXternalSize)).getText().toString());
        ProgressBar internal = activity.findViewById(R.id.pbinternal);
        ProgressBar external = activity.findViewById(R.id.pbexternal);
        assertEquals(10, internal.getMax());
        assertEquals(8, internal.getProgress());
        assertEquals(57, external.getMax());
        assertEquals(53, external.getProgress());
    }

    @Test
    public void aTappedTrackPlaysAndThePauseButtonPausesItAndHides() throws Exception {
        file("Music/song.mp3", 1000);
        tile(2);
        ListView list = activity.findViewById(R.id.music_list);
        assertEquals(Arrays.asList("song.mp3"), rows(list));
        // The pause button stays hidden until a track plays.
        assertEquals(View.GONE, Common.btnPause.getVisibility());

        tap(list, 0);
        MediaPlayer first = Common.mediaPlayer;
        // A second tap on the same row replaces the player, and the first one must be released
        // (END) rather than left playing beside the new one.
        tap(list, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer playing = Common.mediaPlayer;
        assertTrue(playing.isPlaying());
        assertEquals(View.VISIBLE, Common.btnPause.getVisibility());

        // Music shown again keeps the playing track under the pause button.
        back();
        tile(2);
        // This must pause the same player instance captured above and hide the button again.
        Common.btnPause.performClick();
        assertFalse(playing.isPlaying());
        assertEquals(View.GONE, Common.btnPause.getVisibility());
    }

    @Test
    public void settingsOpensPrefsActivityWhoseHeaderOpensHeader1() {
        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrefsActivity.class.getName(), settings.getComponent().getClassName());

        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, settings).setup().get();
        // Tapping the first header row opens its fragment; idle lets that fragment transaction run
        // before the check.
        prefs.getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(prefs.getFragmentManager().getFragments().get(0) instanceof PrefsActivity.Header1);
    }

    @Test
    public void aPermissionResultReachesTheShownScreenThatAskedForItWhichThenListsEachAlbumOnce() throws Exception {
        file("DCIM/Camera/a.jpg", 1000);
        file("Movies/clip.mp4", 1000);
        String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        for (int pictures_videos : new int[]{1, 3}) {
            // The permissions are denied again on each pass, because the previous pass granted
            // them.
            shadowOf(activity.getApplication()).denyPermissions(storagePermissions);
            tile(pictures_videos);
            // Opening the tile without the permissions asks for them with request code 1, the code
            // the results below are sent back with.
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

            // A denial only shows the toast.
            activity.onRequestPermissionsResult(1, storagePermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            assertEquals("You must accept permissions.", ShadowToast.getTextOfLatestToast());
            // The load of the grant and the one of the resume after the dialog run at once.
            List<Runnable> loads = new ArrayList<>();
            // Loads are queued instead of run, so the grant's load and the resume's load both
            // start before either finishes; running them together afterwards checks that the album
            // list is not filled twice.
            ShadowPausedAsyncTask.overrideExecutor(loads::add);
            // Pausing first stands for the permission dialog covering the activity, so the later
            // resume starts a load of its own.
            app.pause();
            shadowOf(activity.getApplication()).grantPermissions(storagePermissions);
            activity.onRequestPermissionsResult(1, storagePermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            app.resume();
            loads.forEach(Runnable::run);
            idle();
            // One row per album with its file count, Camera 1 for the single a.jpg or Movies 1 for
            // clip.mp4, shows that no album was added twice.
            assertEquals(Arrays.asList(pictures_videos == 1 ? "Camera 1" : "Movies 1"), rows((GridView) activity.findViewById(R.id.galleryGridView)));
            // Immediate execution is restored so that back and the next pass run their tasks at
            // once.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            back();
        }
    }
}
