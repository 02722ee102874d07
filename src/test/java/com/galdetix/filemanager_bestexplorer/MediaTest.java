/*
 * Exercises the picture, music and video screens end to end on the storage root and MediaStore
 * that Device sets up. Tiles 1, 2 and 3 open pictures, music and videos; the picture and video
 * lists lead to album screens sharing the same grid id. Tests check order and counts, viewing and
 * sharing intents, copies into Favourites, key and menu handling, loads cut off by leaving a
 * screen, and the copy and move helpers directly.
 */
package com.galdetix.filemanager_bestexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.galdetix.filemanager_bestexplorer.Pic.AlbumActivitypics;
import com.galdetix.filemanager_bestexplorer.vids.AlbumActivityvids;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaTest extends AppTest {
    /**
     * Modification times in seconds; only their order matters, as albums are listed newest first.
     */
    static final long OLDER = 1600600000L, NEWER = 1700000000L;

    GridView grid() {
        // Album lists and album screens both use galleryGridView, so this finds whichever is
        // shown.
        return activity.findViewById(R.id.galleryGridView);
    }

    /** Opens the album at position, taps its first file and checks the view intent. */
    void opensAlbumAndViews(int position, File first, String type) {
        tap(grid(), position);
        // After the album opens, position 0 is the first file, the one passed in.
        tap(grid(), 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(first), view.getData());
        assertEquals(type, view.getType());
    }

    @Test
    public void picturesListsAlbumsNewestFirstAndAnAlbumViewsAndSharesItsImages() throws Exception {
        File a = file("DCIM/Camera/a.jpg", OLDER);
        File b = file("DCIM/Camera/b.jpg", OLDER);
        file("Screens/c.png", NEWER);
        tile(1);
        // Screens holds the newer file so comes first; each row shows the album name then its
        // count.
        assertEquals(Arrays.asList("Screens 1", "Camera 2"), rows(grid()));

        opensAlbumAndViews(1, a, "image/jpeg");
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), rows(grid()));
        // Checking both files and sharing gives one SEND_MULTIPLE intent with file URIs in grid
        // order.
        select(grid(), R.id.shareButton1, 0, 1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void videosListsAlbumsNewestFirstAndAnAlbumViewsAndSharesItsVideosThroughTheFileProvider() throws Exception {
        file("Movies/old.mp4", OLDER);
        File clip = file("Camera/clip.mp4", NEWER);
        file("Camera/more.mp4", NEWER);
        tile(3);
        // Camera's two files are newer, so it leads, with Movies second.
        assertEquals(Arrays.asList("Camera 2", "Movies 1"), rows(grid()));

        opensAlbumAndViews(0, clip, "video/mp4");
        assertEquals(Arrays.asList("clip.mp4", "more.mp4"), rows(grid()));
        select(grid(), R.id.shareButton1, 0, 1);
        ClipData shared = shadowOf(activity).getNextStartedActivity().getClipData();
        // Videos are shared as content URIs of the FileProvider, under its "external" path,
        // carried in the intent's ClipData.
        String provider = "content://com.indogoapps.computer_filemanager_imanager.fileprovider/external/Camera/";
        assertEquals(2, shared.getItemCount());
        assertEquals(Uri.parse(provider + "clip.mp4"), shared.getItemAt(0).getUri());
        assertEquals(Uri.parse(provider + "more.mp4"), shared.getItemAt(1).getUri());
    }

    @Test
    public void musicSharesItsCheckedTracksAsAudio() throws Exception {
        File song = file("Music/song.mp3", OLDER);
        tile(2);
        select((ListView) activity.findViewById(R.id.music_list), R.id.shareButton1, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("audio/*", share.getType());
        assertEquals(Arrays.asList(Uri.fromFile(song)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void addToFavouritesCopiesTheCheckedFilesIntoTheFolderTheFavouritesTileMade() throws Exception {
        file("Music/song.mp3", OLDER);
        file("DCIM/Camera/a.jpg", OLDER);
        file("Movies/clip.mp4", OLDER);
        // Favourites is opened first so its folder exists before anything is copied into it.
        tile(0);
        back();
        tile(2);
        select((ListView) activity.findViewById(R.id.music_list), R.id.addFavourites, 0);
        back();
        for (int pictures_videos : new int[]{1, 3}) {
            tile(pictures_videos);
            tap(grid(), 0);
            select(grid(), R.id.addFavourites, 0);
            back();
            // Two Backs: album screen to album list, then list to Storage.
            back();
        }
        tile(0);
        // Music, pictures and videos each added their first file, and the browser lists them
        // sorted by name.
        assertEquals(Arrays.asList("a.jpg", "clip.mp4", "song.mp3"), rows((ListView) activity.findViewById(R.id.music_list)));
    }

    @Test
    public void everyListButTheBrowserRefusesNewFolderPassesVolumeKeysAndGoesBackToStorage() throws Exception {
        file("DCIM/Camera/a.jpg", OLDER);
        file("Movies/clip.mp4", OLDER);
        for (int pictures_music_videos : new int[]{1, 2, 3}) {
            tile(pictures_music_videos);
            View screen = shown().getView();
            // Only Back is consumed, so a volume key is passed on and dispatch returns false.
            assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
            // Music has no album screen, so only pictures and videos check the inner screen too.
            if (pictures_music_videos != 2) {
                tap(grid(), 0);
                refusesNewFolder();
                back();
            }
            refusesNewFolder();
            back();
            assertTrue(shown() instanceof Storage);
        }
        // Storage itself also refuses a new folder.
        refusesNewFolder();
    }

    @Test
    public void aListLeftBeforeItsFilesLoadStopsLoadingThem() throws Exception {
        file("DCIM/Camera/a.jpg", OLDER);
        file("Music/song.mp3", OLDER);
        file("Movies/clip.mp4", OLDER);
        List<Runnable> loads = new ArrayList<>();
        for (int pictures_music_videos : new int[]{1, 2, 3}) {
            // Loads are parked in a list instead of run, so each screen is left while its load is
            // still pending.
            ShadowPausedAsyncTask.overrideExecutor(loads::add);
            tile(pictures_music_videos);
            back();
            if (pictures_music_videos != 2) {
                // The album list loads at once here so its grid has a tile to open; only the
                // album's load is parked.
                ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
                tile(pictures_music_videos);
                ShadowPausedAsyncTask.overrideExecutor(loads::add);
                tap(grid(), 0);
                back();
                back();
            }
        }
        // Parked loads run only after every screen was left; Storage must still be the screen
        // shown.
        loads.forEach(Runnable::run);
        idle();
        assertTrue(shown() instanceof Storage);
    }

    @Test
    public void aListShownAgainAfterItsFilesChangedSelectsTheFilesItNowShows() throws Exception {
        tile(0);
        back();
        File favourites = new File(storage.getRoot(), "Best File Manager/Favourites");
        String[] paths = {"DCIM/Camera/%s.jpg", "Music/%s.mp3", "Movies/%s.mp4"};
        for (int pictures_music_videos : new int[]{1, 2, 3}) {
            File gone = file(String.format(paths[pictures_music_videos - 1], "a"), OLDER);
            File kept = file(String.format(paths[pictures_music_videos - 1], "b"), OLDER);
            tile(pictures_music_videos);
            if (pictures_music_videos != 2) {
                tap(grid(), 0);
            }
            Fragment list = shown();
            gone.delete();
            // Detach and attach rebuild the view and resume it, which reloads after "a" was
            // deleted.
            activity.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
            activity.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
            idle();
            // Position 0 must now be the kept "b" file, so Favourites gets a copy of it.
            select((AbsListView) list.getView().findViewById(pictures_music_videos == 2 ? R.id.music_list : R.id.galleryGridView), R.id.addFavourites, 0);
            assertTrue(new File(favourites, kept.getName()).exists());
            back();
            if (pictures_music_videos != 2) {
                back();
            }
        }
    }

    /**
     * One shape for the three screens' copyToDirectory, so one loop tests them all.
     */
    interface Copy {
        boolean into(File source, File dest) throws IOException;
    }

    @Test
    public void everyCopyToDirectoryReportsAFailedCopyAndLeavesAFileCopiedIntoItsOwnFolderWhole() throws Exception {
        File x = file("src/x.txt", OLDER);
        File dest = storage.newFolder("dest");
        // A folder already named x.txt in dest makes the copy there fail with IOException.
        new File(dest, "x.txt").mkdir();
        for (Copy copy : Arrays.<Copy>asList(new AlbumActivitypics()::copyToDirectory, new Musics()::copyToDirectory, new AlbumActivityvids()::copyToDirectory)) {
            assertThrows(IOException.class, () -> copy.into(x, dest));
            // Copying a file into its own folder returns false and must leave its contents intact.
            assertFalse(copy.into(x, x.getParentFile()));
            assertEquals("src/x.txt", new String(Files.readAllBytes(x.toPath())));
        }
    }

    void refusesNewFolder() {
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.newf);
        assertEquals("Not Allowd To Create Folder Here ..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyToDirectoryCopiesAFolderWholeAndMoveToDirectoryMovesIntoAnExistingFolder() throws Exception {
        AlbumActivityvids files = new AlbumActivityvids();
        File folder = file("src/sub/x.txt", OLDER).getParentFile().getParentFile();
        File dest = storage.newFolder("dest");
        File missing = new File(storage.getRoot(), "missing");

        // The whole tree of src is copied under dest.
        assertTrue(files.copyToDirectory(folder, dest));
        assertEquals("src/sub/x.txt", new String(Files.readAllBytes(new File(dest, "src/sub/x.txt").toPath())));
        // A second copy of the same folder into dest returns false, as does copying into a folder
        // that doesn't exist.
        assertFalse(files.copyToDirectory(folder, dest));
        assertFalse(files.copyToDirectory(folder, missing));

        // Moving into a missing folder returns false and leaves the source where it was.
        assertFalse(files.moveToDirectory(folder, missing));
        assertTrue(folder.exists());
        // Moving sub into the storage root succeeds, takes its file with it and removes sub from
        // src.
        assertTrue(files.moveToDirectory(new File(folder, "sub"), missing.getParentFile()));
        assertTrue(new File(storage.getRoot(), "sub/x.txt").isFile());
        assertFalse(new File(folder, "sub").exists());
    }
}
