/*
 * Checks that NotificationsAdapter rebinds a recycled row view without mixing up events between
 * rows. The first row's view is built for an enabled item, then passed back as the convert view
 * for the second, disabled item. The checkbox must then show the second item's state, the
 * rebinding must not fire the shared listener, and a click must report only the second row.
 */
package com.tellaza.defa.switchy.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.model.NotificationListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NotificationsAdapterTest {
    @Test
    public void reusedRowSendsOnlyItsOwnSwitch() {
        List<Object> sent = new ArrayList<>();
        // Records each change as tag=state, so the expected "1=true" shows that the tag was
        // rebound to the second row as well.
        CompoundButton.OnCheckedChangeListener l = (box, on) -> sent.add(box.getTag() + "=" + on);
        ArrayList<NotificationListItem> items = new ArrayList<>(List.of(
                new NotificationListItem(NotificationsAdapter.RowType.LIST_ITEM, "Power", null, null, 0, true, true, l),
                new NotificationListItem(NotificationsAdapter.RowType.LIST_ITEM, "Battery", null, null, 1, false, true, l)));
        NotificationsAdapter adapter = new NotificationsAdapter(RuntimeEnvironment.getApplication(), items);
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null); // the list hands row 0's view to row 1
        CheckBox box = row.findViewById(R.id.notification_settings_item_checkbox);
        assertEquals(false, box.isChecked());
        // Still empty: unchecking the box while rebinding did not reach the listener.
        assertEquals(List.of(), sent);
        box.performClick();
        assertEquals(List.of("1=true"), sent);
    }
}
