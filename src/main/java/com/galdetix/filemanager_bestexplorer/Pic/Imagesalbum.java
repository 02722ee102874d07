/*
 * Shows every image album on the device as a grid and opens the chosen album in another fragment.
 * onCreateView sizes the grid columns and asks for storage permission. onResume either asks again
 * or starts a LoadAlbum task. That task queries the external and internal image tables off the UI
 * thread, builds one map per album, sorts them newest first and hands the list to the grid in
 * onPostExecute. onPause cancels a running task. Tapping an album replaces this fragment with
 * AlbumActivitypics, while Back replaces it with Storage.
 */
package com.galdetix.filemanager_bestexplorer.Pic;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.galdetix.filemanager_bestexplorer.R;
import com.galdetix.filemanager_bestexplorer.Storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Imagesalbum extends Fragment {


    GridView galleryGridView;
    /**
     * Each finished LoadAlbum replaces this list instead of clearing it. The click listener reads
     * it by grid position, so it must stay the same list the adapter was built with.
     */
    ArrayList<HashMap<String, String>> albumList = new ArrayList<HashMap<String, String>>();
    /**
     * Kept only so onPause can cancel the latest load; each resume overwrites it.
     */
    LoadAlbum loadAlbumTask;
    /**
     * Request code matched in onRequestPermissionsResult; any other code is ignored there.
     */
    static final int REQUEST_PERMISSION_KEY =1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        View view=inflater.inflate(R.layout.pic_vid, container, false);

        galleryGridView = view.findViewById(R.id.galleryGridView);

        // Width in dp is pixels ÷ (densityDpi ÷ 160). For 720 px at 320 dpi the ratio is 2 and the
        // width is 360 dp, so the default column width stays.
        float density = getContext().getResources().getDisplayMetrics().densityDpi;
        float densityratio = density/DisplayMetrics.DENSITY_DEFAULT;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float W = displayMetrics.widthPixels;

        float dp = W/densityratio;
        // Below 360 dp the grid gets columns of (width − 17 dp) ÷ 2 each. At 320 dp that is 151.5
        // dp, which is converted to pixels and rounded.
        if (dp < 360.0f) {

            float Walbum = (dp-17)/2;
            float pix = Functionpics.convertDpToPixel(Walbum, getContext());
            int Nwidth = Math.round(pix);
            galleryGridView.setColumnWidth(Nwidth);
        }


            String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };
        // If either permission is missing, both are requested. The grid is not loaded here, only
        // in onResume or after a grant.
        if (!Functionpics.hasPermissions(getContext(), PERMISSIONS)) {
        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_PERMISSION_KEY);
    }
        return view;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_KEY) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the order of
            // PERMISSIONS. An empty array, as when the request is interrupted, counts as a
            // refusal.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAlbumTask=new LoadAlbum();
                loadAlbumTask.execute();
            } else {
                Toast.makeText(getContext(), "You must accept permissions.", Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // The albums reload on every resume. Each load fills its own list, so repeated loads do
        // not stack entries.
        if (!Functionpics.hasPermissions(getContext(), PERMISSIONS)) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_PERMISSION_KEY);
        }
        else {

            loadAlbumTask=new LoadAlbum();
            loadAlbumTask.execute();
        }
        // The root view takes focus so that the key listener below receives Back presses.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The swap happens only on ACTION_UP, so one press changes fragments once,
                // although the matching ACTION_DOWN is also consumed by the return below.
                if( event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {


                    // Storage replaces this fragment without a back stack entry.
                    Storage nextFrag= new Storage();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer, nextFrag);
                    fragmentTransaction.commit();





                }
                // Back is consumed while this view has focus; every other key goes on.
                return keyCode == KeyEvent.KEYCODE_BACK;

            }
        } );
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load still running is cancelled, so it never reaches a screen that was left. onResume
        // starts it again.
        if (loadAlbumTask != null) {
            loadAlbumTask.cancel(true);
        }
    }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

        }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, even ids with no case here; newf only shows a message
        // and creates nothing.
        switch (item.getItemId())
        {
            case R.id.newf:
                Toast.makeText(getContext(), "Not Allowd To Create Folder Here ..", Toast.LENGTH_SHORT).show();
                break;

        }
        return true;
    }




    /**
     * Builds its own album list off the UI thread. onPostExecute makes it albumList and binds it
     * to the grid.
     */
    class LoadAlbum extends AsyncTask<String, Void, String> {
        /**
         * Filled only by this task and published in onPostExecute.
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

            Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri internal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED};

            // The selection closes the WHERE clause early to group rows so each album appears once
            Cursor cursorExternal = getActivity().getContentResolver().query(external, projection, "_data IS NOT NULL) GROUP BY (" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME, null, null);
            Cursor cursorInternal = getActivity().getContentResolver().query(internal, projection, "_data IS NOT NULL) GROUP BY (" + MediaStore.Images.Media.BUCKET_DISPLAY_NAME, null, null);
            // Both tables are read in one pass, external rows first. The same album name in both
            // tables gives two entries.
            Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});

            while (cursor.moveToNext()) {

                String absolutePathOfImage = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                String nameAlbum = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String time = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));

                // getCount runs once per album row, here on the background thread.
                String count = Functionpics.getCount(getContext(), nameAlbum);
                String datetime= Functionpics.converToTime(time);

               // Each row becomes one map built by Functionpics.mappingInbox from the album name,
               // a sample image path, the raw time, its converted form and the count.
               albums.add(Functionpics.mappingInbox(nameAlbum, absolutePathOfImage, time, datetime, count, null));


            }
            cursor.close();

            // Any order other than "asc" makes MapComparatorpics reverse the string comparison, so
            // larger timestamp strings come first.
            Collections.sort(albums, new MapComparatorpics("timestamp", "dsc"));
            // The result string is unused; onPostExecute reads the albums field instead.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            // The new list is swapped in here, on the UI thread, so the adapter and the click
            // listener share one list.
            albumList = albums;
            AlbumAdapterpics adapter = new AlbumAdapterpics(getActivity(), albumList);
            galleryGridView.setAdapter(adapter);

            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AlbumActivitypics nextFrag1= new AlbumActivitypics();
                    FragmentManager fragmentManager1 = getFragmentManager();
                    FragmentTransaction fragmentTransaction1= fragmentManager1.beginTransaction();

                Bundle bundle = new Bundle();
                // The album's "album_name" value travels to the next fragment as the argument
                // "name".
                bundle.putString("name", albumList.get(position).get("album_name"));
                nextFrag1.setArguments(bundle);
                fragmentTransaction1.replace(R.id.fragmentContainer, nextFrag1);
                // The back stack entry makes Back from the album return to this grid.
                fragmentTransaction1.addToBackStack(null);
                fragmentTransaction1.commit();
                }

            });



        }
    }



}
