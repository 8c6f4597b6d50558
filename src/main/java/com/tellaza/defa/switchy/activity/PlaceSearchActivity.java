/*
 * Lets the user search for a place by name and set it as the unit's location. The keyboard's
 * search action starts a UnitLocationSearchTask. Its results come back through this activity's
 * TaskCallback methods, which store them in places and show them through a UnitPlaceAdapter.
 * Tapping a row runs a UnitLocationSetTask with the place at that position and, on success, opens
 * the Switchy settings screen; back and up both return to settings.
 */
package com.tellaza.defa.switchy.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavo.link.model.weather.Place;
import com.tellaza.defa.R;
import com.tellaza.defa.switchy.adapter.UnitPlaceAdapter;
import com.tellaza.defa.task.TaskCallback;
import com.tellaza.defa.task.UnitLocationSearchTask;
import com.tellaza.defa.task.UnitLocationSetTask;
import com.tellaza.defa.utility.Dialog;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchActivity extends SwitchyActivity implements TaskCallback<ArrayList<Place>> {

    public UnitPlaceAdapter adapter;
    public ListView listView;
    public EditText editText;
    /**
     * Holds the last search results in the same list the adapter shows, so a clicked position
     * picks the matching place. It is null until the first search succeeds.
     */
    public List<Place> places;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.location);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.cabin_location_selection);
        listView = findViewById(R.id.lv_cabin_loc);
        editText = findViewById(R.id.edtxt_search);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed; returning false for any other action leaves
                // it to the editor's normal handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {

                    searchAction(null);
                    return true;
                }

                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The bounds check catches clicks made before any search has returned; such clicks
                // get an unknown-error alert instead of a location change.
                if(places != null && places.size() > position) {

                    UnitLocationSetTask task = new UnitLocationSetTask(getApp(), new TaskCallback() {
                        @Override
                        public void onTaskStart() {
                            Dialog.showProgressDialog(PlaceSearchActivity.this, getResources().getString(R.string.loading), null);
                        }

                        @Override
                        public void onTaskComplete() {
                            Dialog.hideProgressDialog();
                        }

                        @Override
                        public void onTaskSuccess(Object info) {
                            startActivity(SwitchySettingsActivity.class, true);
                        }

                        @Override
                        public void onTaskFail(String statusText) {
                            // Hides the progress dialog and then shows a generic error alert; the
                            // task's own status text is not shown.
                            Dialog.hideProgressDialog();
                            Dialog.showAlertDialog(PlaceSearchActivity.this, null, getResources().getString(R.string.unknown_error));
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            authenticationFailure();
                        }
                    }, places.get(position));

                    task.execute();

                }
                else{

                    Dialog.showAlertDialog(PlaceSearchActivity.this, null, getResources().getString(R.string.unknown_error));
                }
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            case android.R.id.home:
                backToSettings();
                return true;

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        backToSettings();
    }

    @Override
    public void onAuthenticationFailed() {
        authenticationFailure();
    }

    /**
     * Takes a View so it can act as a click handler; the argument is unused, and the editor action
     * passes null. The query is the current text, and the values 0 and 100 are passed unchanged to
     * the search task.
     */
    public void searchAction(View view) {

        UnitLocationSearchTask task = new UnitLocationSearchTask(getApp(), this, editText.getText().toString(), 0, 100);
        task.execute();
    }

    @Override
    public void onTaskStart() {
        Dialog.showProgressDialog(PlaceSearchActivity.this, getString(R.string.loading), null);
    }

    @Override
    public void onTaskComplete() {
        Dialog.hideProgressDialog();
    }

    /**
     * Each successful search replaces both places and the adapter, so earlier results vanish from
     * the list.
     */
    @Override
    public void onTaskSuccess(ArrayList<Place> locations) {

        for(Place loc : locations){
            String string = loc.getName();
        }

        this.places = locations;
        adapter = new UnitPlaceAdapter(this, locations);
        listView.setAdapter(adapter);
    }

    @Override
    public void onTaskFail(String reason) {
        // A failed search only shows the reason; the previous results and places stay as they
        // were.
        Dialog.displayToast(PlaceSearchActivity.this, reason);
    }
}
