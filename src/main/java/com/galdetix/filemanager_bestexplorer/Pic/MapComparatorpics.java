/*
 * Orders string maps by the value stored under one key. An order of "asc", in any letter case,
 * sorts ascending with String.compareTo, and any other order string sorts descending.
 */
package com.galdetix.filemanager_bestexplorer.Pic;

import java.util.Comparator;
import java.util.HashMap;

public class MapComparatorpics implements Comparator<HashMap<String, String>> {

        private final String key;
        private final String order;

        public MapComparatorpics(String key, String order) {
            this.key = key;
            this.order = order;
        }

        public int compare(HashMap<String, String> first,
                           HashMap<String, String> second) {

            // Both maps must hold the key; a missing value is null and compareTo on it throws.
            String firstValue = first.get(key);
            String secondValue = second.get(key);

            if (this.order.toLowerCase().contentEquals("asc")) {
                return firstValue.compareTo(secondValue);
            } else {
                return secondValue.compareTo(firstValue);
            }
        }
    }
