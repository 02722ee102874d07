/*
 * Shows in a grid the images of one media-store bucket, named by the fragment's "name" argument.
 * onCreateView starts LoadAlbumImages, which queries the external and internal image stores off
 * the UI thread. It fills imageList (one map per row) and pathList (the paths) in the same order,
 * then sets the adapter, the multi-select mode and the click handler. Checking tiles rebuilds
 * allSelectedItems from pathList by grid position. The action items split that string back into
 * files, which are then copied into a Favourites folder through copyToDirectory or shared. Tapping
 * a tile opens it with an ACTION_VIEW intent typed by its extension.
 */
package com.galdetix.filemanager_bestexplorer.Pic;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumActivitypics extends Fragment {
    GridView galleryGridView;
    /**
     * One map per image in cursor order; an index here, in pathList and in the grid all name the
     * same image.
     */
    ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
    /**
     * Replaced on each onCreateView and cancelled in onDestroyView.
     */
    LoadAlbumImages loadAlbumTask;
    SingleAlbumAdapterpics adapter;
    /**
     * Bucket display name bound as the query's only selection argument.
     */
    String album_name = "";
    private Toolbar toolbar;
    // Paths of the checked items, each followed by ">"
    String allSelectedItems="";
    /**
     * Rebuilt from allSelectedItems every time an action item is clicked.
     */
    ArrayList<File> source=new ArrayList<>();
    /**
     * Image paths kept in step with imageList, so onItemCheckedStateChanged can turn a grid
     * position into a path.
     */
    ArrayList<String> pathList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment's onOptionsItemSelected gets no menu clicks.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.pic_vid, container, false);
        // The toolbar is looked up in the host activity, not in this layout; ModeCallback hides it
        // and restores it.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Computer");

        // A "name" argument is required here; it picks the bucket that the task loads.
        album_name = getArguments().getString("name");
        galleryGridView = rootView.findViewById(R.id.galleryGridView);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The screen width in dp, pixels / (dpi / 160): 720 px at 320 dpi gives 360 dp.
        float dpWidth = displayMetrics.widthPixels / (getContext().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        // On screens under 360 dp, each column gets half of the width less 17 dp: 340 dp gives
        // (340 - 17) / 2 = 161.5 dp, passed through Functionpics.convertDpToPixel and rounded. At
        // 360 dp or wider, the layout's own column width stays.
        if (dpWidth < 360) {
            float width = (dpWidth - 17) / 2;
            width = Functionpics.convertDpToPixel(width, getContext());
            galleryGridView.setColumnWidth(Math.round(width));
        }


        // A fresh task every time, since one AsyncTask instance can only be executed once.
        loadAlbumTask = new LoadAlbumImages();
        loadAlbumTask.execute();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A load still running is cancelled, so it never reaches a screen that was left.
        // onCreateView starts it again.
        loadAlbumTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only newf gets a response, a refusal toast; every item is reported as handled because
        // true is returned.
        if (item.getItemId() == R.id.newf)
        {
            Toast.makeText(getContext(),"Not Allowd To Create Folder Here ..",Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    class SingleAlbumViewHolderpics {
        ImageView galleryImage;
        TextView galleryName;
    }


    /**
     * Binds each row map to a row_pic_vid tile, with the "name" text and the image at "path"
     * loaded by Glide.
     */
    class SingleAlbumAdapterpics extends BaseAdapter {
        private ArrayList<HashMap<String, String>> data;
        private Activity activity;

        public SingleAlbumAdapterpics(Activity a, ArrayList<HashMap<String, String>> d) {
            activity = a;
            data = d;

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row map; callers read imageList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            SingleAlbumViewHolderpics holder;
            // A view is inflated only when none is recycled; a recycled view brings its holder in
            // the tag.
            if (convertView == null) {

                holder = new SingleAlbumViewHolderpics();
                vi = LayoutInflater.from(activity).inflate(
                        R.layout.row_pic_vid, parent, false);

                holder.galleryImage = vi
                        .findViewById(R.id.galleryImage);

                holder.galleryName = vi.findViewById(R.id.name_file1);


                vi.setTag(holder);
            } else {
                holder = (SingleAlbumViewHolderpics) vi.getTag();
            }

            // Ids follow the row position and change whenever a recycled view is bound to another
            // row.
            holder.galleryImage.setId(position);

            holder.galleryName.setId(position);

            HashMap<String, String> image = data.get(position);
            // Any exception while binding is swallowed, so one bad row does not stop the grid from
            // drawing.
            try {
                holder.galleryName.setText(image.get("name"));
                Glide.with(activity)
                        .load(new File(image.get("path")))
                        .into(holder.galleryImage);

            } catch (Exception e) {

            }


            return vi;
        }


    }

    /**
     * Runs the modal multi-select: it hides the toolbar while the action mode is open, keeps
     * allSelectedItems in step with the checked tiles, and copies or shares the checked paths.
     */
    private class ModeCallback implements GridView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.menu_action_mode_pic_vid, menu);
            mode.setTitle("Computer");
            // The toolbar is hidden and given zero size so the action bar takes its place; the
            // copy and share branches and onDestroyActionMode set it back to full width, wrap
            // height.
            toolbar.setVisibility(View.INVISIBLE);
            toolbar.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Java's split drops the trailing empty piece, so "a.jpg>b.jpg>" yields two paths.
            String[] splitArray=allSelectedItems.split("\\>");
            source.clear();
            for(int i=0;i<splitArray.length;i++)
            {
                source.add(new File(splitArray[i]));
            }
            switch (item.getItemId()) {

                case R.id.addFavourites:
                    // If this folder does not exist, copyToDirectory returns false for every file
                    // and nothing is copied.
                    File destination = new File(Environment.getExternalStorageDirectory() + File.separator + "Best File Manager" + File.separator + "Favourites");

                    for(int j=0;j<source.size();j++)
                    {
                        try {
                            // The toast fires once for each file that copies, not once per action.
                            if(copyToDirectory(source.get(j),destination)){
                                Toast.makeText(getContext(),"Files successfully copied",Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }


                    mode.finish();
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    break;


                case R.id.shareButton1:


                    // Every checked path goes out as a file URI in one ACTION_SEND_MULTIPLE, typed
                    // image/jpeg whatever the real format.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Here are some files.");
                    sendIntent.setType("image/jpeg");

                    ArrayList<Uri> files = new ArrayList<>();

                    for(String path : splitArray) {
                        File file = new File(path);
                        Uri uri = Uri.fromFile(file);
                        files.add(uri);
                    }
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                    startActivity(sendIntent);



                    mode.finish();
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


                    break;
                default:
                    break;
            }


            return true;

        }

        /**
         * Also called when the user dismisses the mode without an action, so the toolbar is
         * restored here too.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mode.finish();
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            // The whole string is rebuilt on every change rather than one path added or removed,
            // so its order follows grid position: with positions 0 and 2 checked it is "p0>p2>".
            int totalItems = galleryGridView.getCount();
            SparseBooleanArray checkedPositions = galleryGridView.getCheckedItemPositions();
            allSelectedItems="";
            for(int i=0;i<totalItems;i++)
            {
                if (checkedPositions.get(i)) {
                    allSelectedItems+=pathList.get(i)+">";
                }
            }
            int selectCount = galleryGridView.getCheckedItemCount();
            // The subtitle shows the count and is cleared once the last tile is unchecked.
            if (selectCount != 0) {
                mode.setSubtitle("" + selectCount);
            } else {
                mode.setSubtitle(null);
            }

        }
    }

    /**
     * Loads the album's images in the background, then wires up the grid on the UI thread.
     */
    class LoadAlbumImages extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears on the UI thread before the background fill, so a rerun does not duplicate
            // rows or paths.
            imageList.clear();
            pathList.clear();
        }

        @Override
        protected String doInBackground(String... strings) {

            Uri uri;
            Cursor cursor = null;
            Cursor cursor1 = null;
            int column_index_folder_name;
            int columns_index;
            int columns_index1;
            int columns_index2;
            String absolutePathOfImage = null;
            String bucketName = null;
            // Both the external and the internal store are queried with the same filter; the
            // merged rows list the external results first.
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri uri1 = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

            // The name goes in as a bound argument through "?", not spliced into the selection
            // text.
            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
            String[] selectionArgs = {album_name};


            String[] projection = {MediaStore.MediaColumns.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};

            cursor = getActivity().getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);

            cursor1 = getActivity().getContentResolver().query(uri1, projection, selection, selectionArgs,
                    null);

            Cursor[] cursorarray = {cursor, cursor1};
            Cursor mergeCursor = new MergeCursor(cursorarray);

            while (mergeCursor.moveToNext()) {

                // Indices are looked up again on every row; both cursors share one projection, so
                // they resolve the same way in either part.
                columns_index = mergeCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                column_index_folder_name = mergeCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);


                columns_index1 = mergeCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

                columns_index2 = mergeCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

                absolutePathOfImage = mergeCursor.getString(columns_index);
                bucketName = mergeCursor.getString(column_index_folder_name);


                String displayName = mergeCursor.getString(columns_index1);


                String date_modified = mergeCursor.getString(columns_index2);

                // The path and the row map are added together, keeping pathList and imageList
                // aligned by index.
                pathList.add(absolutePathOfImage);
                String date_formated = Functionpics.converToTime(date_modified);

                // The adapter and the click handler read this map's "name" and "path" keys.
                imageList.add(Functionpics.mappingInbox(bucketName, absolutePathOfImage, displayName, date_modified, date_formated, null));
            }
            // Closing the merged cursor closes both.
            mergeCursor.close();

            // The result is not read; onPostExecute works from imageList.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            // The adapter holds the filled imageList itself, and this runs on the UI thread after
            // doInBackground.
            adapter = new SingleAlbumAdapterpics(getActivity(), imageList);

            galleryGridView.setAdapter(adapter);
            // In modal mode a long press starts the action mode handled by ModeCallback.
            galleryGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            galleryGridView.setMultiChoiceModeListener(new ModeCallback());


            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    File file = new File(imageList.get(i).get("path"));

                    MimeTypeMap map = MimeTypeMap.getSingleton();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Takes the text after the last dot: "photo.jpeg" gives "jpeg", and a name
                    // with no dot gives the whole name since -1 + 1 = 0.
                    String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                    // Null when the extension is unknown; the intent then carries no type.
                    String type = map.getMimeTypeFromExtension(ext);


                    intent.setDataAndType(Uri.fromFile(file), type);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
    }

    /**
     * Copies a file, or a directory tree, into targetLocation under its own name. Returns false
     * when either location is missing, when the source is already there, when the source or the
     * target can't be used, or when a directory's destination cannot be created. A read or write
     * error is thrown.
     */
    public boolean copyToDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        // The copy keeps the source's own name inside the target directory.
        File dest=new File(targetLocation+"/"+sourceLocation.getName());

        // The canonical comparison stops copying a file onto itself, as with /a/x.jpg copied into
        // /a.
        if(sourceLocation .exists() && targetLocation.exists() && !dest.getCanonicalFile().equals(sourceLocation.getCanonicalFile())) {

            if (sourceLocation.isFile() &&  sourceLocation.canRead() && targetLocation.isDirectory() && targetLocation.canWrite())
            {
                BufferedInputStream in = null;
                BufferedOutputStream out =null;
                try {
                    in = new BufferedInputStream(new FileInputStream(sourceLocation));
                    out = new BufferedOutputStream(new FileOutputStream(dest));
                    int b;
                    // Copies one byte per call; the buffers keep this from being a system call per
                    // byte.
                    while( (b=in.read())!=-1 ) {
                        out.write(b);
                    }
                } finally {
                    // The streams are closed in finally, so they are released even when the copy
                    // throws.
                    if(in != null) in.close();
                    if(out != null) out.close();
                }

            }else if (sourceLocation.isDirectory() &&  sourceLocation.canRead() && targetLocation.isDirectory() && targetLocation.canExecute())
            {
                // Listed before the destination is made, so the new directory is never part of
                // this list.
                File[] sourceFiles=sourceLocation.listFiles();
                // mkdirs returns false when the destination already exists, so a directory is not
                // merged into an earlier copy.
                if(dest.mkdirs())
                {
                    for(File file:sourceFiles)
                    {
                        // The nested results are not read; the method returns true once the
                        // directory is made.
                        copyToDirectory(file, dest);
                    }
                }else
                {
                    return false;
                }
            }else
            {
                return false;
            }
        }else {
            return false;
        }

        return true;
    }

}
