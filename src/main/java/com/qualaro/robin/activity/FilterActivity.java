/*
 * Lets the user pick filter values from the shared static facet list and returns them as a JSON
 * string. The title list picks a group by index, showValues points the value adapter at that
 * group's values, and each checkbox writes straight into the value's selected flag, so the static
 * list is the only state. Clear resets every flag, and Apply serialises the checked ones through
 * buildFilter and finishes with RESULT_OK. filterFacets must be set and non-empty before this
 * screen starts, because onCreate reads the first group at once.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.apptuse.app73923643.R;
import com.qualaro.core.FilterFacet;
import com.qualaro.robin.adapter.FilterTitleAdapter;
import com.qualaro.robin.adapter.FilterValueAdapter;
import com.qualaro.utils.ActivityHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The facets of the last search: the groups on the left, the chosen group's values on the right.
 * Apply returns the checked values to SearchResultsActivity as the "filter" extra, a JSON object
 * of facet name to chosen values, e.g. {"vendor":["Acme"],"price":[{"start":0,"end":50}]}, or ""
 * when nothing is checked. Clear unchecks every value.
 */
public class FilterActivity extends AppCompatActivity {

    /**
     * Filled by ProductApi.parseFilters. The checked state lives in the values, so it stays while
     * a filtered search keeps these facets.
     */
    public static List<FilterFacet> filterFacets;

    ListView titleList, valueList;
    FilterTitleAdapter titleAdapter;
    FilterValueAdapter valueAdapter;
    /**
     * Index into filterFacets of the group whose values are shown; it starts at 0, so the first
     * group is shown on open.
     */
    int selectedGroup = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ActivityHelper.setupBackToolbar(this);

        titleList = findViewById(R.id.filter_title_listview);
        valueList = findViewById(R.id.filter_value_listview);
        Button clearButton = findViewById(R.id.clear_button);
        Button applyButton = findViewById(R.id.apply_button);

        titleAdapter = new FilterTitleAdapter(this);
        titleAdapter.setFilterGroups(filterFacets, selectedGroup);
        titleList.setAdapter(titleAdapter);

        valueAdapter = new FilterValueAdapter(this);
        valueAdapter.setListener(new FilterValueAdapter.FilterValueListener() {
            @Override
            public void onValueChecked(int position, boolean checked) {
                // position indexes the shown group's getValues list, the same list showValues gave
                // the adapter, so the positions line up.
                filterFacets.get(selectedGroup).getValues().get(position).setSelected(checked);
            }
        });
        valueList.setAdapter(valueAdapter);
        showValues();

        titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedGroup = position;
                titleAdapter.setFilterGroups(filterFacets, selectedGroup);
                titleAdapter.notifyDataSetChanged();
                showValues();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every group, not just the one shown; only the visible value list needs
                // redrawing.
                for (FilterFacet facet : filterFacets) {
                    for (FilterFacet.FacetValue value : facet.getValues()) {
                        value.setSelected(false);
                    }
                }
                valueAdapter.notifyDataSetChanged();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("filter", buildFilter());
                // The result is returned only here; leaving with back sets no result, so the
                // caller gets RESULT_CANCELED.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * The chosen group's values; "price" values are ranges.
     */
    void showValues() {
        FilterFacet facet = filterFacets.get(selectedGroup);
        // The price flag depends on an exact, case-sensitive match of the facet name.
        valueAdapter.setValues(facet.getValues(), facet.getName().equals("price"));
        valueAdapter.notifyDataSetChanged();
    }

    /**
     * Price values are sent as their range ({"start","end"}), the others as their text.
     */
    String buildFilter() {
        JSONObject filter = new JSONObject();
        try {
            for (FilterFacet facet : filterFacets) {
                JSONArray chosen = new JSONArray();
                for (FilterFacet.FacetValue value : facet.getValues()) {
                    if (value.isSelected()) {
                        if (facet.getName().equals("price")) {
                            // The value's text is parsed back into JSON and its count key dropped,
                            // so {"start":0,"end":50,"count":7} is sent as {"start":0,"end":50}.
                            JSONObject range = new JSONObject(value.getValue());
                            range.remove("count");
                            chosen.put(range);
                        } else {
                            chosen.put(value.getValue());
                        }
                    }
                }
                // Groups with no checked values are left out, so an object with no keys means
                // nothing was checked.
                if (chosen.length() > 0) {
                    filter.put(facet.getName(), chosen);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty object becomes "" rather than "{}".
        return filter.length() > 0 ? filter.toString() : "";
    }
}
