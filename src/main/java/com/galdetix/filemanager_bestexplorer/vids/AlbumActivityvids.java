/*
 * Shows the videos of one album, named by the "name" argument, in a grid, and lets the user open
 * them, share them or copy them to a favourites folder. onCreateView sizes the columns and starts
 * LoadAlbumImages. That task queries both video tables for the bucket off the UI thread and fills
 * imageList and pathList in step, then sets the adapter, the multi-choice mode and the click
 * listener. ModeCallback rebuilds a '>'-joined path string on each selection change, and
 * onActionItemClicked splits it into files for share or copyToDirectory. onDestroyView cancels the
 * load.
 */
package com.galdetix.filemanager_bestexplorer.vids;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdetix.filemanager_bestexplorer.R;
import com.bumptech.glide.Glide;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

    public class AlbumActivityvids extends Fragment {
        GridView galleryGridView;
        /**
         * Rows shown by the grid, one map per video. The adapter holds this same list, so it is
         * cleared and refilled rather than replaced.
         */
        ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
        LoadAlbumImages loadAlbumTask;
        private static DecimalFormat df2 = new DecimalFormat(".##");
        private Toolbar toolbar;
        String album_name = "";
        // Selected file paths joined with '>'
        String allSelectedItems = "";


        /**
         * Files of the current selection, rebuilt from allSelectedItems at each action click.
         */
        ArrayList<File> source = new ArrayList<>();



        /**
         * Video paths in query order, kept index-aligned with imageList so that a checked grid
         * position maps straight to its path.
         */
        ArrayList<String> pathList = new ArrayList<String>();



        @Override



        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            setHasOptionsMenu(true);


            View view = inflater.inflate(R.layout.pic_vid, container, false);
            // The toolbar belongs to the activity; ModeCallback hides it while selection mode is
            // active and restores it afterwards.
            toolbar = getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle("Computer");
            // The album to show. It becomes the selection argument of the video query, so it must
            // equal a bucket display name exactly.
            album_name = getArguments().getString("name");
            getActivity().setTitle(album_name);


            galleryGridView = view.findViewById(R.id.galleryGridView);

            // Same sizing as the album grid: width in dp, and below 360 dp two columns of (width −
            // 17 dp) ÷ 2.
            float density = getContext().getResources().getDisplayMetrics().densityDpi;
            float densityratio = density / DisplayMetrics.DENSITY_DEFAULT;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float W = displayMetrics.widthPixels;

            float dp = W/densityratio;
            if (dp < 360.0f) {

                float Walbum = (dp-17)/2;
                float pix = Functionvids.convertDpToPixel(Walbum, getContext());
                int Nwidth = Math.round(pix);
                galleryGridView.setColumnWidth(Nwidth);
            }


            // Started once per view creation; onDestroyView cancels it.
            loadAlbumTask = new LoadAlbumImages();
            loadAlbumTask.execute();

            return view;
        }

        @Override
        public void onDestroyView() {
            // A load still running is cancelled, so it never reaches a screen that was left.
            // onCreateView starts it again.
            loadAlbumTask.cancel(true);
            super.onDestroyView();
        }

        /**
         * Copies a file, or a directory tree, into targetLocation under the same name. It returns
         * false when either location is missing, when the source is already there, when the source
         * or the target can't be used, or when the target subdirectory cannot be created. An
         * IOException during the byte copy or the close is thrown.
         */
        public boolean copyToDirectory(@NonNull File sourceLocation, @NonNull File targetLocation)
                throws IOException {
            // The copy keeps the source name, so copying /a/v.mp4 into /b writes /b/v.mp4.
            File target = new File(targetLocation.toString() + "/" + sourceLocation.getName());

            // Comparing canonical paths stops a file from being copied onto itself, even when the
            // two paths are spelled differently.
            if (sourceLocation.exists() && targetLocation.exists() && !target.getCanonicalFile().equals(sourceLocation.getCanonicalFile())) {
                if (sourceLocation.isFile() && sourceLocation.canRead() && targetLocation.isDirectory() && targetLocation.canWrite()) {

                    BufferedInputStream bufferedInputStream = null;
                    BufferedOutputStream bufferedOutputStream = null;

                    try {
                        bufferedInputStream = new BufferedInputStream(new FileInputStream(sourceLocation));
                        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(target));

                        int aByte;

                        // Bytes go one at a time through the buffered streams until read returns
                        // -1 at end of file.
                        while ((aByte = bufferedInputStream.read()) != -1) {
                            bufferedOutputStream.write(aByte);
                        }
                    } finally {
                        // Each stream is closed in finally, so an exception during the copy still
                        // releases both. The input stream closes first.
                        if (null != bufferedInputStream) {
                            bufferedInputStream.close();
                        }
                        if (null != bufferedOutputStream) {
                            bufferedOutputStream.close();
                        }
                    }


                } else if (sourceLocation.isDirectory() && sourceLocation.canRead()
                        && targetLocation.isDirectory() && targetLocation.canExecute()) {
                    File[] children = sourceLocation.listFiles();


                    // mkdirs returns false when the directory already exists, so copying a folder
                    // a second time into the same place returns false.
                    if (target.mkdirs()) { //if directory is created
                        for (File actualFile : children) {
                            copyToDirectory(actualFile, target);
                        }
                    } else {
                        return false;
                    }

                } else {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }

        /**
         * Moves sourceLocation into the directory targetLocation under its own name with renameTo.
         * The result is false if either path is missing or the rename fails, for example across
         * filesystems.
         */
        public boolean moveToDirectory(File sourceLocation, File targetLocation) {

            if (sourceLocation.exists() && targetLocation.exists()) {

                boolean result = sourceLocation.renameTo(new File(targetLocation, sourceLocation.getName()));
                if (!result) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }

        /**
         * Grid adapter over the rows in data. Each row shows the file name and a Glide thumbnail
         * loaded from the row's path.
         */
        class SingleAlbumAdapterpics extends BaseAdapter {

            private Activity activity;
            private ArrayList<HashMap<String, String>> data;

            public SingleAlbumAdapterpics(Activity a,
                                          ArrayList<HashMap<String, String>> d) {
                activity = a;
                data = d;
            }

            public int getCount() {
                return data.size();
            }

            /**
             * Returns the position itself, not the row map; callers read the map from the list.
             */
            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
            final SingleAlbumViewHolderpics holder;
            // Rows are recycled: a new view stores its holder in the tag and a reused one gets it
            // back, so findViewById runs once per row view.
            if (convertView == null) {
                holder =new SingleAlbumViewHolderpics();
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.row_pic_vid, parent, false);
                holder.galleryImage = convertView.findViewById(R.id.galleryImage);
                holder.galleryName = convertView.findViewById(R.id.name_file1);

                convertView.setTag(holder);
            } else {
                holder = (SingleAlbumViewHolderpics) convertView.getTag();
            }
            holder.galleryImage.setId(position);
            holder.galleryName.setId(position);

            HashMap<String, String> albumImage = data.get(position);


            // If binding throws, the row is still returned, with whatever it showed before.
            try {


                holder.galleryName.setText(albumImage.get("name"));
                Glide.with(activity).load(new File(albumImage.get("path"))).into(holder.galleryImage);
            }
                    catch (Exception e) {}
                    return convertView;
                }
            }

            class SingleAlbumViewHolderpics {
                ImageView galleryImage;
                TextView galleryName;

            }

        /**
         * Shares every file in one intent. The first file becomes the stream and starts the
         * ClipData; the rest are added as clip items. The grant flags let the receiver read all of
         * these URIs. The list must hold at least one file, and each file must lie under a path
         * that the FileProvider with this authority exposes, or getUriForFile throws.
         */
        public void share(ArrayList<File> files)
        {

            Uri uri =  FileProvider.getUriForFile(getContext(), "com.indogoapps.computer_filemanager_imanager.fileprovider", files.get(0));
            ClipData cd = ClipData.newRawUri(null,uri);
            for (int i = 1; i < files.size(); i++)
            {
                Uri uri2 =FileProvider.getUriForFile(getContext(), "com.indogoapps.computer_filemanager_imanager.fileprovider", files.get(i));
                ClipData.Item item=new ClipData.Item((uri2));
                cd.addItem(item);
            }
            Intent shareIntent =ShareCompat.IntentBuilder.from(getActivity())
                    .setType("*/*")
                    .setStream(uri)
                    .getIntent();
            shareIntent.setClipData(cd);

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getActivity().startActivity(shareIntent);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId())
            {
                case R.id.newf:
                    Toast.makeText(getContext(), "Not Allowd To Create Folder Here ..", Toast.LENGTH_SHORT).show();
                    break;

            }
            return true;
        }

            /**
             * Drives the grid's selection mode: it keeps allSelectedItems in step with the checked
             * rows and runs share or favourites on them.
             */
            private class ModeCallback implements GridView.MultiChoiceModeListener {


                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Selection mode uses its own menu and hides the activity toolbar by making it
                    // invisible and zero-sized. Each action path and onDestroyActionMode restore
                    // it.
                    MenuInflater inflater = getActivity().getMenuInflater();
                    inflater.inflate(R.menu.menu_action_mode_pic_vid, menu);
                    mode.setTitle("Computer");
                    toolbar.setVisibility(View.INVISIBLE);
                    toolbar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0,0));

                    return true;

                }

                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    return true;
                }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item){
                final String[] selectededitem;
                // split drops the trailing empty piece left by the final '>', so "a>b>" yields two
                // files. An empty selection string yields one entry with an empty path.
                selectededitem = allSelectedItems.split("\\>");

                source.clear();
                for (int j = 0; j < selectededitem.length; j++) {
                    source.add(new File(selectededitem[j]));
                }

                // The selection is parsed before the switch, so source reflects the current checks
                // for both actions.
                switch (item.getItemId()) {


                    case R.id.addFavourites:

                        // The favourites folder must already exist: copyToDirectory returns false
                        // when the target is missing, and nothing here creates it.
                        File saveFavourite= new File(Environment.getExternalStorageDirectory() + File.separator + "Best File Manager" + File.separator + "Favourites");
                        for(int i=0 ; i<source.size(); i++)
                        {
                            try {
                                // A toast appears for each file that copies. An IOException is
                                // printed and the loop goes on with the next file.
                                if ( copyToDirectory(source.get(i), saveFavourite) ) {
                                    Toast.makeText(getContext(),"Files successfully copied",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        // Finishing the mode also leads to onDestroyActionMode, which restores the
                        // toolbar as well.
                        mode.finish();
                        toolbar.setVisibility(View.VISIBLE);
                        toolbar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        return true;

                    case R.id.shareButton1:

                        share(source);
                        mode.finish();

                        toolbar.setVisibility(View.VISIBLE);
                        toolbar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                        return true;


                }
                // Other items leave the mode open but still report the click as handled.
                return true;

            }





                @Override
                public void onDestroyActionMode(ActionMode mode) {

                    mode.finish();

                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                }

                @Override
                public void onItemCheckedStateChanged(ActionMode mode,
                                                      int position, long id, boolean checked) {
                    // The whole path string is rebuilt from the checked positions on every change.
                    // With positions 0 and 2 checked it becomes pathList[0] + ">" + pathList[2] +
                    // ">".
                    int totalItems = galleryGridView.getCount();

                 SparseBooleanArray checkedListView = galleryGridView.getCheckedItemPositions();
                    allSelectedItems = "";
                    for(int i = 0; i < totalItems; i++)
                    {
                        if(checkedListView.get(i) == true)
                        {
                            allSelectedItems += pathList.get(i)+ ">";
                        }

                    }

                    int selectCount = galleryGridView.getCheckedItemCount();
                    // The subtitle shows the number of checked rows and is cleared when nothing is
                    // checked.
                    switch (selectCount) {
                        case 0:
                            mode.setSubtitle(null);
                            break;

                        default:
                            mode.setSubtitle(""+ selectCount);
                            break;
                    }
                }

            }


            /**
             * Queries the video tables for the rows whose bucket equals album_name, and fills
             * imageList and pathList.
             */
            class LoadAlbumImages extends AsyncTask<String, Void, String> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Cleared on the UI thread before the query; the adapter and the selection
                    // code read these same lists.
                    imageList.clear();
                    pathList.clear();
                }

                @Override
                protected String doInBackground(String... strings) {


                    Uri external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    Uri internal = MediaStore.Video.Media.INTERNAL_CONTENT_URI;

                    String[] projection = {MediaStore.MediaColumns.DATA,
                            MediaStore.MediaColumns.DISPLAY_NAME,
                            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Video.Media.DATE_MODIFIED};

                    // album_name is passed as a bound argument, so any characters in it match
                    // literally.
                    String[] selectionArgs = {String.valueOf(album_name)};

                    Cursor cursorExternal = getActivity().getContentResolver().query(external, projection, "bucket_display_name = ?", selectionArgs, null);

                    Cursor cursorInternal = getActivity().getContentResolver().query(internal, projection, "bucket_display_name = ?", selectionArgs, null);

                    // External rows come before internal ones in the merged cursor, and therefore
                    // in the grid.
                    Cursor cursor = new MergeCursor(new Cursor[]{cursorExternal, cursorInternal});

                    while (cursor.moveToNext()) {

                        String absolutePathOfImage = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        String nameOfFile = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                        String nameOfFolder = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        String time = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED));

                        // pathList and imageList each get one entry per row, in the same order.
                        pathList.add(absolutePathOfImage);
                        String datetime = Functionvids.converToTime(time);


                        imageList.add(Functionvids.mappingInbox(nameOfFolder, absolutePathOfImage, nameOfFile, time, datetime, null));

                    }
                    // Closing the merged cursor closes both.
                    cursor.close();
                    return "";
                }

                @Override
                protected void onPostExecute(String s) {


                    // The adapter wraps imageList itself, so the grid and the click listener read
                    // the same rows.
                    SingleAlbumAdapterpics adapter = new SingleAlbumAdapterpics(getActivity(), imageList);
                    galleryGridView.setAdapter(adapter);

                    // A long press enters the multi-choice mode handled by ModeCallback; a plain
                    // tap opens the file.
                    galleryGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
                    galleryGridView.setMultiChoiceModeListener(new ModeCallback());


                    galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                            // The position indexes imageList directly, which matches the adapter's
                            // order.
                            File file = new File(imageList.get(position).get("path"));
                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                            Intent newIntent = new Intent();
                            newIntent.setAction(android.content.Intent.ACTION_VIEW);
                            // The MIME type comes from the text after the last dot: "clip.mp4"
                            // gives "mp4". A name without a dot uses the whole name as the
                            // extension, and an unknown extension gives a null type.
                            String mimeType = myMime.getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
                            newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                getActivity().startActivity(newIntent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getContext(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }


    }
