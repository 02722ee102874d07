/*
 * Settings screen whose headers come from an XML resource; choosing a header opens its fragment,
 * and isValidFragment admits only Header1, so any other fragment class is refused.
 */
package com.galdetix.filemanager_bestexplorer;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import java.util.List;

public class PrefsActivity extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    /**
     * This fragment shows the preferences for the first header.
     */
    public static class Header1 extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Load the preferences from resources
            addPreferencesFromResource(R.xml.preference_common);

        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (Header1.class.getName().equals(fragmentName)) {
            return true;
        }
        return false;
    }
}
