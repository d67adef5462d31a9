/*
 * Lets the user pick a country from a list and returns its name and code. onCreate binds the views
 * and wires up the search box, clear button, side letter bar and back button. It reads the
 * "noNumber" extra and then calls loadCountries, which parses an asset XML file into countries and
 * records the first position of each letter in letterIndex. Typing filters the list by a
 * case-insensitive match on the name, and the filtered list is kept in shownCountries. Touching a
 * letter scrolls to the first entry with that letter, using letterIndex for the full list or a
 * scan of the filtered one. Tapping a country posts it on EventBus and finishes with it as the
 * result.
 */
package com.albera.bitmarket.ui.authentication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsavo.bitmarket.R;
import com.albera.bitmarket.data.model.Country;
import com.albera.bitmarket.ui.authentication.adapter.CounrtyPickerAdapter;
import com.albera.bitmarket.ui.home.activity.BaseActivity;
import com.albera.bitmarket.util.LogUtil;
import com.albera.bitmarket.util.CountryXmlParser;
import com.albera.bitmarket.widget.SideBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SelectCountryActivity extends BaseActivity implements CounrtyPickerAdapter.CountryPickerListener {
    @BindView(R.id.ed_search)
    EditText edSearch;
    @BindView(R.id.side_bar)
    SideBar sideBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_order_key)
    TextView tvOrderKey;
    @BindView(R.id.clear_keyword)
    TextView clearText;

    CounrtyPickerAdapter adapter;

    /**
     * This stays null until a load succeeds, and filtering is skipped while it is null.
     */
    List<Country> countries;

    /**
     * The filtered list the adapter shows after a search; null while the full list is shown.
     */
    private List<Country> shownCountries;

    /**
     * Maps each letter to the first position of that letter in the full, unfiltered list. The 26
     * is only an initial capacity.
     */
    protected Map<String, Integer> letterIndex = new HashMap<>(26);

    /**
     * Starts empty, so the first touched letter always scrolls.
     */
    private String currentLetter = "";


    /**
     * Passed to the parser, so it must be read before loadCountries runs at the end of onCreate.
     */
    boolean noNumber = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;

    }

    /**
     * The match ignores case on both sides: for example, the keyword "AN" becomes "an" and keeps
     * "Japan" and "France". An empty keyword restores the full list and nulls shownCountries, so
     * the side bar goes back to letterIndex.
     */
    private void filterCountries(String keyword) {
        if (countries == null) {
            return;
        }

        if (TextUtils.isEmpty(keyword)) {
            adapter.setCountries(countries);
            shownCountries = null;
        } else {
            List<Country> filteredCountries = new ArrayList<>();
            for (Country country : countries) {
                if (country.getName().toLowerCase().contains(keyword.toLowerCase())) {
                    filteredCountries.add(country);
                }
            }
            adapter.setCountries(filteredCountries);
            shownCountries = filteredCountries;
        }
    }

    private TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, including the change to empty made by the clear button.
                filterCountries(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private void clearSearch(View v) {
        // The watcher sees this change and restores the full list.
        edSearch.setText("");
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        sideBar.setOnTouchingLetterChangedListener(createSideBarListener());

        edSearch.addTextChangedListener(createSearchWatcher());
        clearText.setOnClickListener(this::clearSearch);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CounrtyPickerAdapter(this, this);
        recyclerView.setAdapter(adapter);
        if (getIntent().getExtras() != null) {
            noNumber = getIntent().getExtras().getBoolean("noNumber", noNumber);
        }

        findViewById(R.id.b_back).setOnClickListener(this::onBackClick);

        // Subclasses replace this to read the list from another source.
        loadCountries();
    }

    public SideBar.OnTouchingLetterChangedListener createSideBarListener() {
        return new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchReleased() {
                tvOrderKey.setVisibility(View.GONE);
            }

            @Override
            public void onTouchingLetterChanged(String str) {
                tvOrderKey.setVisibility(View.VISIBLE);
                tvOrderKey.setText(str);
                // Touching the same letter again does not scroll again.
                if (!currentLetter.equals(str)) {
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        Integer position = letterIndex.get(str);
                        // letterIndex positions refer to the full list, so a filtered list is
                        // scanned for its own first entry with the letter.
                        if (shownCountries != null) {
                            position = null;
                            for (int i = 0; i < shownCountries.size() && position == null; i++) {
                                if (str.equals(shownCountries.get(i).getLetter())) position = i;
                            }
                        }
                        // When no entry has the letter, position is null and unboxing it throws.
                        // The catch below swallows this, the list stays where it is and
                        // currentLetter is not updated.
                        layoutManager.scrollToPositionWithOffset(position, 0);
                        currentLetter = str;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Any failure is only logged, which leaves countries null or partly indexed and the list
     * empty. The stream is closed in every case.
     */
    public void loadCountries() {
        InputStream countryStream = null;
        try {
            countryStream = getAssets().open("country.xml");
            countries = CountryXmlParser.parse(countryStream, noNumber);
            adapter.setCountries(countries);
            // The counter moves for every country, including those with no letter, so the
            // positions match the adapter's list.
            int i = 0;
            for (Country country : countries) {
                if (country.getLetter() != null && !letterIndex.containsKey(country.getLetter())) {
                    // A later country with the same letter keeps the earlier one, so the first
                    // position wins.
                    letterIndex.put(country.getLetter(), i);
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (countryStream != null) {
                try {
                    countryStream.close();
                } catch (IOException ignored) {
                }
            }

        }
    }


    @Override
    public void onCountryClick(Country country) {
        // The country is also posted on EventBus, in addition to being returned as the result.
        EventBus.getDefault().post(country);
        Intent intent = new Intent();
        LogUtil.debug(country.getName() + "===" + country.getCode());

        intent.putExtra("desc", country.getName());
        intent.putExtra("value", country.getCode());
        // -1 is Activity.RESULT_OK, and the result extras carry the name under "desc" and the code
        // under "value".
        setResult(-1, intent);
        finish();
    }
}
