/*
 * Country picker that reads its list from a properties asset instead of the parent's XML file.
 * Each key becomes a country name and its value the code, and the first character of the name
 * becomes the letter. The list is sorted, and then letterIndex is rebuilt from the sorted
 * positions. MyProperties keeps the keys in the order they were read, though the sort then sets
 * the final order. Search, the side bar and the click result all come from SelectCountryActivity.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.albera.bitmarket.data.model.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

public class SelectCountryIOSActivity extends SelectCountryActivity {


    /**
     * The parent's onCreate reads noNumber from this extra, but this class's loadCountries does
     * not use it.
     */
    public static Intent createIntent(Context activity, boolean noNumber) {
        Intent intent = new Intent(activity, SelectCountryIOSActivity.class);
        intent.putExtra("noNumber", noNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void loadCountries() {
        InputStream propertyStream = null;
        try {
            propertyStream = getAssets().open("counrty.properties");
            // InputStreamReader with no charset uses the platform default to decode the file.
            BufferedReader propertyReader = new BufferedReader(new InputStreamReader(propertyStream));
            MyProperties properties = new MyProperties();
            properties.load(propertyReader);
            Set<String> names = properties.stringPropertyNames();
            // An existing list is appended to, not replaced.
            if (countries == null) {
                countries = new ArrayList<>();
            }
            int i = 0;
            for (String ctr : names) {
                Country country = new Country();
                country.setName(ctr);
                country.setCode(properties.getProperty(ctr));
                // An empty key makes substring throw, which ends the load in the catch below, with
                // countries already added left in place.
                country.setLetter(ctr.substring(0, 1));
                countries.add(country);
                i++;
            }
            // The order comes from Country's own compareTo.
            Collections.sort(countries);
            // Keeps the first position for each letter. Positions are taken after the sort so
            // they match the shown list.
            i = 0;
            for (Country country : countries) {
                if (!letterIndex.containsKey(country.getLetter())) {
                    letterIndex.put(country.getLetter(), i);
                }
                i++;
            }
            adapter.setCountries(countries);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (propertyStream != null) {
                try {
                    propertyStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    /**
     * Properties that keep the keys in the order they were read.
     */
    public static class MyProperties extends Properties {
        /**
         * Keys in insertion order. Properties.load stores each entry through put, so this set
         * follows the file's order.
         */
        private final LinkedHashSet<Object> keys = new LinkedHashSet<>();

        @Override
        public Set<Object> keySet() {
            return keys;
        }

        @Override
        public synchronized Enumeration<Object> keys() {
            return Collections.enumeration(keys);
        }

        @Override
        public synchronized Object put(Object key, Object value) {
            keys.add(key);
            return super.put(key, value);
        }

        @Override
        public Object remove(Object key) {
            keys.remove(key);
            return super.remove(key);
        }

        @Override
        public Set<String> stringPropertyNames() {
            Set<String> set = new LinkedHashSet<>();
            for (Object key : this.keys) {
                set.add((String) key);
            }
            return set;
        }
    }

}
