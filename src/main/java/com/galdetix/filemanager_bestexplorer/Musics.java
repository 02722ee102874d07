/*
 * Lists the device's audio files from the media store, plays a tapped track through the player
 * shared in Common, and lets a multi-selection be copied into a Favourites folder or shared. A
 * background task fills three parallel lists (titles, media IDs, paths) and then, on the UI
 * thread, attaches the adapter and the click and selection listeners. Each selection change
 * rebuilds a '>'-joined path string, which the action mode splits back into files when a menu item
 * is chosen. Back replaces this screen with Storage.
 */
package com.galdetix.filemanager_bestexplorer;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galdetix.filemanager_bestexplorer.Common.Common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Musics extends Fragment {
    private Toolbar toolbar;

    ListView musicListView;
    /**
     * Shown titles. Their positions match idList (media IDs) and pathList (file paths), so all
     * three must be appended together.
     */
    ArrayList<String> titleList = new ArrayList<>();
    ArrayAdapter<String> adapter;

    /**
     * Rebuilt on every check change, with each path followed by '>', for example "/a.mp3>/b.mp3>".
     */
    String allSelectedItems = "";

    /**
     * Files parsed from allSelectedItems for the current action item; cleared at the start of each
     * action.
     */
    ArrayList<File> source = new ArrayList<>();
    ArrayList<String> idList = new ArrayList<>();
    ArrayList<String> pathList = new ArrayList<>();
    /**
     * Kept so onDestroyView can cancel the load that is still running.
     */
    LoadAlbumImages loadAlbumTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment receives no toolbar item clicks in onOptionsItemSelected.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_musics, container, false);
        // The shared player is kept when the screen is shown again, so the pause button still
        // reaches a track that plays.
        if (Common.mediaPlayer == null) {
            Common.mediaPlayer = new MediaPlayer();
        }
        // The toolbar belongs to the hosting activity, not to this fragment's layout; ModeCallback
        // hides and restores it.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("Computer");

        musicListView = view.findViewById(R.id.music_list);

        // A new task is made on every view creation because an AsyncTask instance can be executed
        // only once.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.newf)
        {
            Toast.makeText(getContext(), "Not Allowd To Create Folder Here ..", Toast.LENGTH_SHORT).show();
        }
        // Every item is reported as handled, including ids other than newf.
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus, or its OnKeyListener gets no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Back on release replaces this fragment with Storage. Back is consumed; every
                // other key goes on.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    android.support.v4.app.Fragment fragment = new Storage();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.fragmentContainer, fragment);
                    ft.commit();
                    return true;
                }
                // The press (ACTION_DOWN) of Back also returns true, so only the release triggers
                // the replacement and neither event reaches the activity.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        } );
    }

    public class LoadAlbumImages extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before the background fill, so a reload does not append a
            // second copy of every entry.
            titleList.clear();
            idList.clear();
            pathList.clear();
        }

        @Override
        protected String doInBackground(String... strings) {
            String[] projection = {
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE};

            // Rows are sorted by DISPLAY_NAME; row i of the cursor becomes index i of all three
            // lists, which is what lets a list position map to its ID and path.
            Cursor audioCursor = getActivity().managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
            while (audioCursor.moveToNext()) {
                // Column indexes are looked up by name on each row, so the order of the projection
                // does not matter.
                String id = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                String path = audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                idList.add(id);
                titleList.add(title);
                pathList.add(path);
            }
            // The result carries no data; onPostExecute works from the filled lists.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            // The adapter wraps titleList itself, so row positions equal list indexes.
            adapter = new ArrayAdapter<String>(getContext(), R.layout.music_row, R.id.row_music_name, titleList);
            musicListView.setAdapter(adapter);
            // In this mode a long press starts an action mode driven by ModeCallback, and later
            // taps toggle checks.
            musicListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            musicListView.setMultiChoiceModeListener(new ModeCallback());

            musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The old player is released first so a previous track stops, and frees its
                    // resources, before a new player replaces it.
                    Common.mediaPlayer.release();
                    Common.btnPause.setVisibility(View.VISIBLE);

                    // The row position picks the media ID stored at the same index in idList.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(idList.get(position)));
                    Log.e("**uri", "onClick: " + uri);
                    Common.mediaPlayer = new MediaPlayer();
                    // The stream type is set before setDataSource, while the new player is still
                    // idle.
                    Common.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {

                        Common.mediaPlayer.setDataSource(getContext(), uri);
                        // prepareAsync returns at once, and playback begins only when this
                        // listener reports the player ready, so the click never waits on the UI
                        // thread.
                        Common.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                            }
                        });

                        Common.mediaPlayer.prepareAsync();
                    } catch (Exception ex) {
                        // Errors from setDataSource or prepareAsync are shown in a toast and
                        // logged; the new player stays in Common without playing.
                        Toast.makeText(getContext(), "" + ex.toString(), Toast.LENGTH_LONG).show();
                        Log.e("Exception", "onClick: " + ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Drives the contextual action bar shown while rows are checked, turning the selected paths
     * into Favourites copies or a share intent.
     */
    private class ModeCallback implements AbsListView.MultiChoiceModeListener {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getActivity().getMenuInflater().inflate(R.menu.menu_action_mode_pic_vid, menu);
            mode.setTitle("Computer");

            // The activity toolbar is hidden and collapsed to zero size so the action bar takes
            // its place; each action item and onDestroyActionMode restore it to full width.
            toolbar.setVisibility(View.INVISIBLE);
            toolbar.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

            // The backslash escapes '>' for the regex, and String.split drops the trailing empty
            // piece, so "/a.mp3>/b.mp3>" yields two paths; an empty string yields one empty entry.
            String allAddress[] = allSelectedItems.split("\\>");
            source.clear();

            for (int i = 0; i < allAddress.length; i++) {
                source.add(new File(allAddress[i]));
            }

            switch (item.getItemId()) {

                case R.id.addFavourites:
                    // copyToDirectory returns false when this folder does not exist, so nothing is
                    // copied until it has been created.
                    File dest = new File(Environment.getExternalStorageDirectory() + File.separator + "Best File Manager" + File.separator + "Favourites");

                    for (int i = 0; i < source.size(); i++) {
                        try {
                            // A toast is shown for each file that copies, so three files show
                            // three toasts; an IOException on one file is printed and the loop
                            // goes on to the next.
                            boolean copy = copyToDirectory(source.get(i), dest);
                            if (copy)
                                Toast.makeText(getContext(), "Files successfully added to Favourites", Toast.LENGTH_SHORT).show();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    mode.finish();
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    break;

                case R.id.shareButton1:

                    // Every selected path becomes a file Uri in a single ACTION_SEND_MULTIPLE
                    // intent, typed as audio.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
                    sendIntent.setType("audio/*"); // Note: this Uri should be readable by the other application
                    // - you make have to use FileProvider to create one.
                    ArrayList<Uri> uris = new ArrayList<>();
                    for (String currentAddress : allAddress) {
                        uris.add(Uri.fromFile(new File(currentAddress)));
                    }
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                    startActivity(sendIntent);
                    mode.finish();
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    break;

                default:
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mode.finish();
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            // All positions are scanned and the whole string rebuilt, rather than only the row
            // that changed, so order follows list position.
            int totalItems = musicListView.getCount();
            SparseBooleanArray sp = musicListView.getCheckedItemPositions();

            // Checked file paths joined with '>' as separator
            allSelectedItems = "";
            for (int i = 0; i < totalItems; i++) {
                // The sparse array returns false for positions never checked.
                if (sp.get(i)) {
                    allSelectedItems += pathList.get(i) + ">";
                }
            }


            // For two checked rows the subtitle reads "2"; null clears it when the count drops to
            // zero.
            int selectCount = musicListView.getCheckedItemCount();

            if (selectCount != 0) {
                mode.setSubtitle("" + selectCount);
            } else {
                mode.setSubtitle(null);
            }

        }
    }

    /**
     * Copies a file, or a directory recursively, into dest under the same name. Returns false when
     * source or dest is missing, when source is already there, when the permission checks fail, or
     * when the target directory cannot be created. A read or write error is thrown.
     */
    public boolean copyToDirectory(File source, File dest) throws IOException {

        // The target keeps the source's name, for example dest "/x" and source "/m/a.mp3" give
        // "/x/a.mp3".
        File dstFile = new File(dest + "/" + source.getName());

        // Comparing canonical paths catches a copy of a file onto itself, even through symlinks or
        // "..".
        if (!source.exists() || !dest.exists() || dstFile.getCanonicalFile().equals(source.getCanonicalFile())) {
            return false;
        }

        // The file branch copies byte by byte through buffered streams; the finally block closes
        // both even when a read or write throws.
        if (source.isFile() && source.canRead() && dest.isDirectory() && dest.canWrite()) {
            BufferedInputStream reader = null;
            BufferedOutputStream writer = null;
            try {
                reader = new BufferedInputStream(new FileInputStream(source));
                writer = new BufferedOutputStream(new FileOutputStream(dstFile));
                for (int next; (next = reader.read()) != -1; ) {
                    writer.write(next);
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
            }

        } else if (source.isDirectory() && source.canRead() && dest.isDirectory() && dest.canExecute()) {
            File[] contents = source.listFiles();
            // mkdirs returns false when the directory already exists, so a folder copied before is
            // skipped whole.
            if (!dstFile.mkdirs()) {
                return false;
            }
            for (File f : contents) {
                // Results of the child copies are ignored, so true here means only that the target
                // directory was created.
                copyToDirectory(f, dstFile);
            }
            return true;
        } else {
            return false;
        }
        // Reached only by the file branch after a full copy.
        return true;
    }

}
