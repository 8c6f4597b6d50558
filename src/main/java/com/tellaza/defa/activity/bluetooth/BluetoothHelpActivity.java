/*
 * Builds a static pairing-guide screen. onCreate inflates the layout through data binding, titles
 * the action bar and shows its up arrow, then fills a vertical RecyclerView with a fixed list of
 * Section entries through SectionsAdapter. The up arrow is handled in onOptionsItemSelected, which
 * turns it into a back press.
 */
package com.tellaza.defa.activity.bluetooth;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tellaza.defa.R;
import com.tellaza.defa.adapter.SectionsAdapter;
import com.tellaza.defa.databinding.ActivityBluetoothHelpBinding;
import com.tellaza.defa.model.Section;

import java.util.ArrayList;

public class BluetoothHelpActivity extends AppCompatActivity  {

    public ActivityBluetoothHelpBinding binding;
    public ArrayList<Section> sections;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DataBindingUtil both sets the content view and returns the binding; binding.sections is
        // the RecyclerView used below, so this must come first.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bluetooth_help);
        /*
         * Setup Toolbar elements
         */
        this.getSupportActionBar().setTitle(this.getString(R.string.bluetooth_pairing_guide));
        // Requires the activity theme to supply an action bar; the up arrow it shows is handled in
        // onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a layout manager the RecyclerView lays out no items, so one is attached before
        // the adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.sections.setLayoutManager(layoutManager);

        // List order is display order; entries pass an empty string for whichever of the first two
        // text slots they leave blank.
        sections = new ArrayList<>();
        sections.add(new Section("", "", this.getString(R.string.bluetooth_unit_pairing_body), 0, 0));
        sections.add(new Section(this.getString(R.string.bluetooth_other_connected_phones_header ), "",
                this.getString(R.string.bluetooth_other_connected_phones_body ), 0, 0));
        sections.add(new Section(this.getString(R.string.bluetooth_help_latest_version_title), "",
                this.getString(R.string.bluetooth_help_latest_version_body), 0, 0));
        sections.add(new Section(this.getString(R.string.bluetooth_standard_pairing_procedure), "",
                this.getString(R.string.bluetooth_standard_pairing_procedure_body), 0 ,0));
        sections.add(new Section(this.getString(R.string.bluetooth_alternative_pairing_procedures), "",
                this.getString(R.string.bluetooth_alternative_pairing_procedures_body), 0, 0));
        // Only this entry and the next pass drawables: this one passes one image id, the next
        // passes two; all others pass 0 for both image slots.
        sections.add(new Section("", this.getString(R.string.bluetooth_alternative_one),
                this.getString(R.string.bluetooth_alternative_one_body), R.drawable.img_alt_one, 0));
        sections.add(new Section("",  this.getString(R.string.bluetooth_alternative_two),
                this.getString(R.string.bluetooth_alternative_two_body), R.drawable.img_alt_two_part_one, R.drawable.img_alt_two_part_two));
        sections.add(new Section(this.getString(R.string.bluetooth_check_installation),  "",
                this.getString(R.string.bluetooth_check_installation_body), 0 ,0));
        sections.add(new Section(this.getString(R.string.bluetooth_pair_with_another_phone), "",
                this.getString(R.string.bluetooth_pair_with_another_phone_body), 0, 0));
        sections.add(new Section(this.getString(R.string.bluetooth_still_no_success), "",
                this.getString(R.string.bluetooth_still_no_success_body), 0, 0));
        // The adapter receives the finished list, so sections must be filled before this line.
        SectionsAdapter adapter = new SectionsAdapter(sections);
        binding.sections.setAdapter(adapter);

    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up is mapped to onBackPressed, so it behaves like the back button; returning true
            // consumes the event.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
