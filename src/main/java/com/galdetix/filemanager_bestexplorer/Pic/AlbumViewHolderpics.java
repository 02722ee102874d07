/*
 * Caches an album row's image and text views, so recycled rows skip findViewById.
 */
package com.galdetix.filemanager_bestexplorer.Pic;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolderpics {
    ImageView galleryImage;
    TextView gallery_count, gallery_title;

}
