/*
 * Static holders for one pause-button image view and one media player.
 */
package com.galdetix.filemanager_bestexplorer.Common;

import android.media.MediaPlayer;
import android.widget.ImageView;

public class Common {
    public static ImageView btnPause;
    public static MediaPlayer mediaPlayer;
}
