/*
 * Drives the folder browser through the real activity: Storage's two storage cards and its
 * Favourites and Downloads tiles open MainFragment, whose rows, taps, Back and "New folder" are
 * then checked against files written under the temporary storage root. path reads the folder the
 * shown browser was opened at, and listed reads its rows; both assume the browser is on screen.
 */
package com.galdetix.filemanager_bestexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BrowserTest extends AppTest {

    String path() {
        // The cast fails if any other screen is shown, which itself checks a browser opened.
        return ((MainFragment) shown()).getArguments().getString("path");
    }

    List<String> listed() {
        // The browser reuses the music list layout, so its rows are found under music_list.
        return rows((ListView) activity.findViewById(R.id.music_list));
    }

    @Test
    public void theStorageCardsOpenTheBrowserAtExternalStorageAndAtStorage() throws Exception {
        file("Download/a.txt", 1000);
        activity.findViewById(R.id.sdCardStorage).performClick();
        idle();
        assertEquals(storage.getRoot().getPath(), path());
        // The storage root holds only what this test wrote, so a single "Download" row is the
        // whole listing.
        assertEquals(Arrays.asList("Download"), listed());

        back();
        assertTrue(shown() instanceof Storage);
        activity.findViewById(R.id.sdCardExternalStorage).performClick();
        idle();
        // "/storage" is also the folder whose figures Device registers.
        assertEquals("/storage", path());
    }

    @Test
    public void favouritesMakesItsFolderAndDownloadsListsItsFoldersThatOpenAndGoBack() throws Exception {
        // Tile 0 is Favourites; opening it makes the folder before browsing it.
        tile(0);
        File favourites = new File(storage.getRoot(), "Best File Manager/Favourites");
        assertTrue(favourites.isDirectory());
        assertEquals(favourites.getPath(), path());
        assertEquals(Collections.emptyList(), listed());

        back();
        file("Download/b.txt", 1000);
        file("Download/a/inner.png", 1000);
        // Tile 4 is Downloads; names sort so the folder "a" comes before "b.txt".
        tile(4);
        assertEquals(Arrays.asList("a", "b.txt"), listed());
        tap((ListView) activity.findViewById(R.id.music_list), 0);
        assertEquals(Arrays.asList("inner.png"), listed());
        // The first Back goes up from "a"; the second, at the opened folder, returns to Storage.
        back();
        assertEquals(Arrays.asList("a", "b.txt"), listed());
        back();
        assertTrue(shown() instanceof Storage);
    }

    @Test
    public void aTappedFileIsViewedWithTheTypeOfItsExtension() throws Exception {
        File photo = file("Download/photo.png", 1000);
        tile(4);
        tap((ListView) activity.findViewById(R.id.music_list), 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(photo), view.getData());
        // The type comes from the "png" after the last dot.
        assertEquals("image/png", view.getType());
    }

    @Test
    public void newFolderMakesTheNamedFolderAndRefusesAnEmptyOrTakenName() throws Exception {
        file("Download/b.txt", 1000);
        tile(4);
        newFolder("Docs");
        assertTrue(new File(storage.getRoot(), "Download/Docs").isDirectory());
        // "Docs" sorts before "b.txt" because 'D' is 68 and 'b' is 98 in natural String order.
        assertEquals(Arrays.asList("Docs", "b.txt"), listed());

        // A taken name and an empty one, which names Download itself, must both fail with the
        // toast and leave the listing as it was.
        for (String refused : new String[]{"Docs", ""}) {
            ShadowToast.reset();
            newFolder(refused);
            assertEquals("Folder not created.", ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList("Docs", "b.txt"), listed());
        }
        // Checks the second "Docs" did not end up nested inside the first.
        assertFalse(new File(storage.getRoot(), "Download/Docs/Docs").exists());
    }

    void newFolder(String name) {
        // The click goes through the activity, which passes "New folder" on to the shown screen.
        shadowOf(activity).clickMenuItem(R.id.newf);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
