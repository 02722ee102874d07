/*
 * Lists video albums in a grid once the storage permissions are held. Each onResume either asks
 * for them or starts a LoadAlbum task; the grant callback starts one too, and onPause cancels the
 * last one started. The task queries both video tables grouped by bucket, turns each row into a
 * map, sorts the maps on their time, then on the UI thread replaces albumList and rebinds the
 * grid, whose taps read albumList by position.
 */
package com.galdetix.filemanager_bestexplorer.vids;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.galdetix.filemanager_bestexplorer.Pic.AlbumAdapterpics;
import com.galdetix.filemanager_bestexplorer.Pic.MapComparatorpics;
import com.galdetix.filemanager_bestexplorer.R;
import com.galdetix.filemanager_bestexplorer.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Lists video albums, one grid cell per bucket name, from both the external and internal
 * MediaStore video tables. Tapping an album opens AlbumActivityvids for that bucket.
 */
public class Videosalbum extends Fragment {

    GridView galleryGridView;
    /**
     * Replaced whole by each finished load, never changed in place.
     */
    ArrayList<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();
    /**
     * Only the most recently started task is kept, so onPause can cancel just that one.
     */
    LoadAlbum loadAlbumTask;
    /**
     * MainActivity hands every permission result to every fragment, so this code is what makes
     * only this request start a load.
     */
    static final int REQUEST_PERMISSION_KEY = 1;
    static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.pic_vid, container, false);
        galleryGridView = view.findViewById(R.id.galleryGridView);

        // The same two-column rule as the picture albums below 360 dp.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width in dp: 720 px at 480 dpi is 720 / 3 = 240 dp, so columns get (240 - 17) / 2 =
        // 111.5 dp, which at factor 3 rounds to 335 px. At 360 dp or more the layout's width
        // stays.
        float dp = displayMetrics.widthPixels / (displayMetrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        if (dp < 360.0f) {
            galleryGridView.setColumnWidth(Math.round(Functionvids.convertDpToPixel((dp - 17) / 2, getContext())));
        }

        if (!Functionvids.hasPermissions(getContext(), PERMISSIONS)) {
            // The load itself waits for onResume or the grant callback; this only asks.
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_PERMISSION_KEY);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_KEY) {
            // Only the first result, the write permission, decides whether to load.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAlbumTask = new LoadAlbum();
                loadAlbumTask.execute();
            } else {
                Toast.makeText(getContext(), "You must accept permissions.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, so coming back from an album or another app reads the store
        // afresh.
        if (!Functionvids.hasPermissions(getContext(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_PERMISSION_KEY);
        } else {
            loadAlbumTask = new LoadAlbum();
            loadAlbumTask.execute();
        }
        // The root view must hold focus, or the key listener never sees BACK.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release acts, so one press replaces the screen once; the press half is
                // still consumed by the return below.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Replace without the back stack: this screen is dropped for a new Storage.
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer, new Storage());
                    fragmentTransaction.commit();
                }
                // Back is taken here; every other key goes on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load still running is cancelled, so it never reaches a screen that was left. onResume
        // starts it again.
        if (loadAlbumTask != null) {
            // With the task cancelled, AsyncTask skips onPostExecute, so the grid and albumList
            // are not touched; doInBackground does not check for cancellation and runs to its end.
            loadAlbumTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.newf) {
            // Returning true for every item means no menu item goes on past this screen.
            Toast.makeText(getContext(), "Not Allowd To Create Folder Here ..", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Builds its own album list off the UI thread, newest first. onPostExecute makes it albumList
     * and binds it to the grid.
     */
    class LoadAlbum extends AsyncTask<String, Void, String> {
        /**
         * Owned by this task alone until onPostExecute hands it over.
         */
        ArrayList<HashMap<String, String>> albums;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list, so the one the grid shows is never changed under it.
            albums = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected String doInBackground(String... strings) {
            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED};
            // The selection closes the WHERE clause early to group rows so each album appears once.
            String grouped = "_data IS NOT NULL) GROUP BY (" + MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
            // MergeCursor yields the external rows, then the internal ones; each query groups only
            // its own table, so a bucket name found in both tables gives two entries.
            Cursor cursor = new MergeCursor(new Cursor[]{
                    getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, grouped, null, null),
                    getActivity().getContentResolver().query(MediaStore.Video.Media.INTERNAL_CONTENT_URI, projection, grouped, null, null)});

            while (cursor.moveToNext()) {
                // These columns are all in the projection, so getColumnIndexOrThrow finds them.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                String nameAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                String time = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                // The arguments fill mappingInbox's slots in its order, so the formatted time
                // lands under "timestamp", the key sorted on below; each row also costs two count
                // queries.
                albums.add(Functionvids.mappingInbox(nameAlbum, path, time, Functionvids.converToTime(time),
                        Functionvids.getCount(getContext(), nameAlbum), null));
            }
            cursor.close();

            // The "timestamp" values are converToTime strings, whose string order is time order,
            // which is what lets a map comparator sort albums by date.
            Collections.sort(albums, new MapComparatorpics("timestamp", "dsc"));
            // The result string is not read by onPostExecute.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Set before the listener is made, so a tap at position n reads the same map the
            // adapter shows at n.
            albumList = albums;
            galleryGridView.setAdapter(new AlbumAdapterpics(getActivity(), albumList));
            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AlbumActivityvids album = new AlbumActivityvids();
                    Bundle bundle = new Bundle();
                    // The album screen receives only the bucket name, under "name".
                    bundle.putString("name", albumList.get(position).get("album_name"));
                    album.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer, album);
                    // Added to the back stack so BACK from the album returns here.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }
    }
}
