package com.galdetix.filemanager_bestexplorer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Folder browser, opened at the folder under the "path" argument. It lists the entries by name; a
 * tap opens a folder or views a file, and Back goes up to the folder before, then to Storage.
 */
public class MainFragment extends Fragment {
    ListView fileListView;
    ArrayList<String> names = new ArrayList<>();
    ArrayAdapter<String> adapter;
    File firstFolder, currentFolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_musics, container, false);
        fileListView = view.findViewById(R.id.music_list);
        adapter = new ArrayAdapter<String>(getContext(), R.layout.music_row, R.id.row_music_name, names);
        fileListView.setAdapter(adapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = new File(currentFolder, names.get(position));
                if (file.isDirectory()) {
                    open(file);
                    return;
                }
                // The type comes from the text after the last dot, as on the album screens.
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), type);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
                }
            }
        });

        firstFolder = new File(getArguments().getString("path"));
        open(firstFolder);
        return view;
    }

    /**
     * Shows the entries of folder sorted by name. A folder that can't be read shows none.
     */
    void open(File folder) {
        currentFolder = folder;
        names.clear();
        String[] entries = folder.list();
        if (entries != null) {
            names.addAll(Arrays.asList(entries));
            Collections.sort(names);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view must hold focus, or its key listener never receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (currentFolder.equals(firstFolder)) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.fragmentContainer, new Storage());
                        ft.commit();
                    } else {
                        open(currentFolder.getParentFile());
                    }
                }
                // Back is taken here; every other key goes on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the one screen where "New folder" makes a folder, in the folder shown.
        if (item.getItemId() == R.id.newf) {
            final EditText name = new EditText(getContext());
            new AlertDialog.Builder(getContext())
                    .setTitle("New folder")
                    .setView(name)
                    .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // mkdir refuses an empty name, since that names the shown folder, and a
                            // name that exists.
                            if (new File(currentFolder, name.getText().toString()).mkdir()) {
                                open(currentFolder);
                            } else {
                                Toast.makeText(getContext(), "Folder not created.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
        return true;
    }
}
