/*
 * Shows a storage start screen: two storage tiles with free and total sizes and progress bars,
 * plus a grid of five shortcuts. Tapping a tile or shortcut swaps the fragment in
 * R.id.fragmentContainer for a folder browser, album or music screen. MainFragment gets its target
 * directory as a "path" string in its arguments. onCreateView creates and requests five
 * interstitial ads, and each click shows its own ad if loaded. Navigation then goes ahead whether
 * or not an ad was shown.
 */
package com.galdetix.filemanager_bestexplorer;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galdetix.filemanager_bestexplorer.Pic.Imagesalbum;
import com.galdetix.filemanager_bestexplorer.vids.Videosalbum;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Storage extends Fragment {

    /**
     * Prints at most two decimals and drops trailing zeros, so 28.610 becomes "28.61" and 32.0
     * becomes "32".
     */
    final DecimalFormat outputFormat = new DecimalFormat("#.##");

    // Sizes of the data partition, in GB
    public class DeviceMemory {

        /**
         * The float cast applies to the block count, so the product is worked out in float. For
         * example, 7,500,000 blocks of 4096 bytes is 30,720,000,000 bytes, which is past the int
         * range. Divided by 1024³ that gives about 28.61.
         */
        public float getInternalStorageSpace() {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            return (float) statFs.getBlockCount() * statFs.getBlockSize() / (1024f * 1024f * 1024f);
        }

        public float getInternalFreeSpace() {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // getAvailableBlocks counts only the blocks that apps may use, so blocks reserved by
            // the filesystem are left out of "free".
            return (float) statFs.getAvailableBlocks() * statFs.getBlockSize() / (1024f * 1024f * 1024f);
        }

        public float getInternalUsedSpace() {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // Used is total minus available, so any reserved blocks are counted as used.
            return (float) statFs.getBlockCount() * statFs.getBlockSize() / (1024f * 1024f * 1024f)
                    - (float) statFs.getAvailableBlocks() * statFs.getBlockSize() / (1024f * 1024f * 1024f);
        }

    }


    // Sizes of the filesystem at path, in GB
    public class ExternalMemory {

        public float getExternalStorageSpace() {
            // Reads the outer path field on each call, so a changed path changes every later
            // result.
            StatFs statFs = new StatFs(path);
            return (float) statFs.getBlockCount() * statFs.getBlockSize() / (1024f * 1024f * 1024f);
        }

        public float getExternalFreeSpace() {
            StatFs statFs = new StatFs(path);
            return (float) statFs.getAvailableBlocks() * statFs.getBlockSize() / (1024f * 1024f * 1024f);
        }

        public float getExternalUsedSpace() {
            StatFs statFs = new StatFs(path);
            return (float) statFs.getBlockCount() * statFs.getBlockSize() / (1024f * 1024f * 1024f)
                    - (float) statFs.getAvailableBlocks() * statFs.getBlockSize() / (1024f * 1024f * 1024f);
        }

    }


    /**
     * mainItems and mainItemsImages are parallel arrays, matched by index. Grid position 0–4
     * follows this order in the click switch.
     */
    String[] mainItems = {"Favourites", "Pictures", "Music", "Videos", "Downloads"};
    int[] mainItemsImages = {R.drawable.fav, R.drawable.images, R.drawable.mp3, R.drawable.video, R.drawable.download};
    GridView mainItemsListView;

    LinearLayout sdCard, sdcardExternal;
    TextView size, externalsdSize;
    String storagePath;
    private AdView adView;
    /**
     * Each ad belongs to one target: 1 is the internal tile, 2 the external tile, 3 Favourites, 4
     * Music and 5 Downloads. Pictures and Videos show no ad.
     */
    InterstitialAd interstitialAd1,interstitialAd2,interstitialAd3,interstitialAd4,interstitialAd5;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_storage, container, false);

        // Needed so that this fragment's onOptionsItemSelected receives menu selections.
        setHasOptionsMenu(true);


        // The banner request is built without a test device, unlike the interstitial requests
        // below.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView = v.findViewById(R.id.adView1); // Find the AdView with ID

        adView.loadAd(adRequest);


        // Each interstitial is given a unit id and a listener, then requested straight away, so it
        // can load before the user taps.
        interstitialAd1 = new InterstitialAd(this.getContext());
        interstitialAd1.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_1");

        interstitialAd1.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
        });

        requestNewInterstitial1();
        interstitialAd2 = new InterstitialAd(this.getContext());
        interstitialAd2.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_2");

        interstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
        });

        requestNewInterstitial2();

        interstitialAd3 = new InterstitialAd(this.getContext());
        interstitialAd3.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_3");

        interstitialAd3.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
        });

        requestNewInterstitial3();


        interstitialAd4 = new InterstitialAd(this.getContext());
        interstitialAd4.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_4");

        interstitialAd4.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
        });

        requestNewInterstitial4();

        interstitialAd5 = new InterstitialAd(this.getContext());
        interstitialAd5.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_5");

        interstitialAd5.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
        });

        requestNewInterstitial5();

        // Must run before setListView, which calls setAdapter on this grid.
        mainItemsListView = v.findViewById(R.id.subMyMainList);
        setListView();

        sdCard = v.findViewById(R.id.sdCardStorage);
        sdcardExternal = v.findViewById(R.id.sdCardExternalStorage);
        size = v.findViewById(R.id.sdCardSize);
        externalsdSize = v.findViewById(R.id.sdCardEXternalSize);
        DeviceMemory deviceMemory = new DeviceMemory();

        float freeDeviceMemory = deviceMemory.getInternalFreeSpace();
        float totalDeviceMemory = deviceMemory.getInternalStorageSpace();
        float usedDeviceMemory = deviceMemory.getInternalUsedSpace();

        ExternalMemory ext = new ExternalMemory();

        float freeext = ext.getExternalFreeSpace();
        float totalext = ext.getExternalStorageSpace();
        float usedext = ext.getExternalUsedSpace();

        ProgressBar pb = v.findViewById(R.id.pbinternal);
        if (pb != null) {
            // Max and progress are whole GB because the floats are truncated. For example, total
            // 28.61 and used 12.9 give max 28 and progress 12.
            pb.setMax((int) totalDeviceMemory);
            pb.setProgress((int) usedDeviceMemory);
        }

        ProgressBar pbEx = v.findViewById(R.id.pbexternal);
        if (pbEx != null) {
            pbEx.setMax((int) totalext);
            pbEx.setProgress((int) usedext);
        }


        // Shows free before total, e.g. "15.7 GB / 28.61 GB".
        size.setText(outputFormat.format(freeDeviceMemory) + " GB" + " / " + outputFormat.format(totalDeviceMemory) + " GB");
        externalsdSize.setText(outputFormat.format(freeext) + " GB" + " / " + outputFormat.format(totalext) + " GB");

        sdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The show call happens only when loading has finished. The fragment transaction
                // below is built and committed in the same click either way.
                if (interstitialAd1.isLoaded()) {
                    interstitialAd1.show();
                }
                MainFragment main = new MainFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                // Opens the primary shared storage directory from Environment.
                bundle.putString("path", Environment.getExternalStorageDirectory().toString());
                main.setArguments(bundle);

                ft.replace(R.id.fragmentContainer, main);
                ft.commit();
            }
        });

        sdcardExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (interstitialAd2.isLoaded()) {
                    interstitialAd2.show();
                }
                MainFragment main = new MainFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                // Passes the same path field that ExternalMemory measured, which starts as
                // "/storage".
                bundle.putString("path", path);
                main.setArguments(bundle);

                ft.replace(R.id.fragmentContainer, main);
                ft.commit();
            }
        });

        return v;
    }

    /**
     * Field initializers run when the fragment is constructed. This value is therefore set before
     * onCreateView reads it through ExternalMemory, even though it is declared further down.
     */
    String path = "/storage";


    private void setListView() {
        // Builds one map per grid item. The keys are the ones named in the from array below.
        List<HashMap<String, String>> mainItemslist = new ArrayList<HashMap<String, String>>();
        // mainItemsImages must be as long as mainItems, and the switch positions below follow that
        // order.
        for (int i = 0; i < mainItems.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("listview_title", mainItems[i]);
            // The drawable id is stored as a string. For an ImageView, SimpleAdapter parses the
            // string as a resource id and shows that image.
            map.put("listview_image", Integer.toString(mainItemsImages[i]));
            mainItemslist.add(map);
        }

        String[] from = {"listview_image", "listview_title"};
        // from and to are paired by index: the image key binds to mainItemImage and the title key
        // to mainItemNames.
        int[] to = {R.id.mainItemImage, R.id.mainItemNames};
        SimpleAdapter adapter = new SimpleAdapter(getContext(), mainItemslist, R.layout.main_row_items, from, to);
        mainItemsListView.setAdapter(adapter);
        mainItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mainItemsListView.setItemChecked(position, true);
                // The transaction is begun before the switch and each case 0–4 commits it. The
                // grid holds only five items, so no other position arrives.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                switch (position) {
                    case 0:
                        if (interstitialAd3.isLoaded()) {
                            interstitialAd3.show();
                        }
                        // Builds a folder path under primary shared storage, for example
                        // "<storage>/Best File Manager/Favourites".
                        storagePath = Environment.getExternalStorageDirectory() + File.separator + "Best File Manager" + File.separator + "Favourites";
                        File mFile = new File(storagePath);
                        // Creates the folders only on first use. Later clicks find the folder and
                        // go straight to navigation.
                        if (!mFile.exists()) {

                            createFavouritesFolder();
                        }

                        MainFragment main = new MainFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("path", storagePath);
                        main.setArguments(bundle);

                        ft.replace(R.id.fragmentContainer, main);
                        ft.commit();

                        break;
                    case 1:
                        // The album and music screens are opened without arguments, unlike
                        // MainFragment.
                        ft.replace(R.id.fragmentContainer, new Imagesalbum());
                        ft.commit();
                        break;
                    case 2:
                        if (interstitialAd4.isLoaded()) {
                            interstitialAd4.show();
                        }
                        ft.replace(R.id.fragmentContainer, new Musics());
                        ft.commit();
                        break;
                    case 3:
                        ft.replace(R.id.fragmentContainer, new Videosalbum());
                        ft.commit();
                        break;
                    case 4:
                        if (interstitialAd5.isLoaded()) {
                            interstitialAd5.show();
                        }
                        // Uses the standard Downloads folder name from Environment under primary
                        // shared storage. Nothing is created here if it is missing.
                        storagePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS;
                        MainFragment main1 = new MainFragment();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("path", storagePath);
                        main1.setArguments(bundle1);

                        ft.replace(R.id.fragmentContainer, main1);
                        ft.commit();

                        break;
                }
            }
        });
    }

    public void requestNewInterstitial1() {
        // Each of the five request methods builds the same request with a test device id and
        // starts an asynchronous load. isLoaded stays false until that load succeeds.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd1.loadAd(adRequest);
    }
    public void requestNewInterstitial2() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd2.loadAd(adRequest);
    }
    public void requestNewInterstitial3() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd3.loadAd(adRequest);
    }
    public void requestNewInterstitial4() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd4.loadAd(adRequest);
    }
    public void requestNewInterstitial5() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        interstitialAd5.loadAd(adRequest);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the new-folder item is handled, by showing a toast. Every item returns true, so
        // every selection counts as consumed here.
        switch (menuItem.getItemId()) {
            case R.id.newf:
                Toast.makeText(getContext(), "Not Allowd To Create Folder Here ..", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    public void createFavouritesFolder() {
        // parentDir and p are the same storage root and the same "Best File Manager" folder that
        // newFolder creates, checked separately.
        File parentDir = Environment.getExternalStorageDirectory();
        File p = new File(Environment.getExternalStorageDirectory() + File.separator + "Best File Manager");

        // mkdir creates only one level, so the parent folder must exist before Favourites can be
        // made.
        newFolder(parentDir, "Best File Manager");
        // The result of newFolder is not used. Checking exists() also covers the case where the
        // folder was already there and mkdir returned false.
        if (p.exists()) {
            newFolder(p, "Favourites");
        }
    }


    public boolean newFolder(File finalLocation, String foldername) {
        File file = new File(finalLocation, foldername);
        // Returns false if the folder already exists or could not be created. Returns true only
        // when this call made it.
        return file.mkdir();
    }
}
