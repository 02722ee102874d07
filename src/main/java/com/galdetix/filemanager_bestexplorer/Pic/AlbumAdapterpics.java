/*
 * Binds each album map to an album_row view: the "album_name" value as the title, the "date" value
 * in the count view, and the image at "path" loaded by Glide. Views are recycled through an
 * AlbumViewHolderpics kept in each view's tag.
 */
package com.galdetix.filemanager_bestexplorer.Pic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdetix.filemanager_bestexplorer.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumAdapterpics extends BaseAdapter {
    private ArrayList<HashMap<String, String>> data;
    private Activity activity;

    public AlbumAdapterpics(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        AlbumViewHolderpics holder;
        // Inflates and looks up the views only when no recycled view is offered.
        if (convertView == null) {
            holder = new AlbumViewHolderpics();
            vi = LayoutInflater.from(activity).inflate(
                    R.layout.album_row, parent, false);
            holder.galleryImage = vi
                    .findViewById(R.id.galleryImage);
            holder.gallery_count = vi.findViewById(R.id.gallery_count);
            holder.gallery_title = vi.findViewById(R.id.gallery_title);
            vi.setTag(holder);
        } else {
            holder = (AlbumViewHolderpics) vi.getTag();
        }

        // Ids are reset to the current position each time a view is rebound.
        holder.galleryImage.setId(position);
        holder.gallery_count.setId(position);
        holder.gallery_title.setId(position);

        HashMap<String, String> album = data.get(position);
        try {
            holder.gallery_title.setText(album.get("album_name"));
            // The count view shows the map's "date" entry.
            holder.gallery_count.setText(album.get("date"));

            Glide.with(activity)
                    .load(new File(album.get("path")))
                    .into(holder.galleryImage);
        } catch (Exception e) {

        }
        return vi;
    }
}
