/*
 * Tests the recipient list and recipient details screens of a PB1 unit against the stub server.
 * The helpers find a row by group name, wait for a list to load, open a named recipient, fill in
 * and save the three fields, and confirm the newest dialog. LinkUnit.next then picks up each
 * screen that a save or delete starts. The first test walks a recipient through add, two edits and
 * a delete. The second test checks the validation messages, the SMS cost prompt and a refusal from
 * the server.
 */
package com.tellaza.defa.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.ListAdapter;

import com.tellaza.defa.R;
import com.tellaza.defa.TestApp;
import com.tellaza.defa.activity.LinkUnit;
import com.tellaza.defa.model.RecipientGroup;
import com.tellaza.defa.pb1.activity.PB1SettingsActivity;

import defa.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.tellaza.defa.activity.LinkUnit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.LoggedIn.class)
public class RecipientScreensTest {
    /**
     * Searches linearly by group name and returns -1 when no row matches; the delete check relies
     * on that value.
     */
    static int find(RecipientListActivity l, String name) {
        ListAdapter ad = l.listView.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) if (name.equals(((RecipientGroup) ad.getItem(i)).getGroupName())) return i;
        return -1;
    }

    /**
     * Loading is asynchronous; the test takes the appearance of a "Me" entry as the sign that the
     * list has been filled.
     */
    static RecipientListActivity loaded(RecipientListActivity l) {
        waitFor(() -> find(l, "Me") >= 0);
        return l;
    }

    /**
     * Clicks the named row and returns the details screen it started; the name must be in the
     * list.
     */
    static RecipientDetailsActivity open(RecipientListActivity l, String name) {
        int at = find(l, name);
        l.listView.performItemClick(null, at, at);
        return LinkUnit.next(l, RecipientDetailsActivity.class);
    }

    /**
     * Sets all three fields, including empty ones, then saves through the menu. Idling afterwards
     * lets either a validation toast or the return to the list appear.
     */
    static void fill(RecipientDetailsActivity d, String name, String email, String sms) {
        d.recipientName.setText(name);
        d.emailAddress.setText(email);
        d.smsNumber_edittxt.setText(sms);
        Shadows.shadowOf(d).clickMenuItem(R.id.save);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the positive button of the most recent dialog and runs what it posts.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addEditDeleteRecipient() {
        LinkUnit.select(StubServer.PB1_ID);
        RecipientListActivity list = loaded(LinkUnit.fromSettings(PB1SettingsActivity.class, RecipientListActivity.class));

        Shadows.shadowOf(list).clickMenuItem(R.id.add);
        RecipientDetailsActivity d = LinkUnit.next(list, RecipientDetailsActivity.class);
        assertEquals(d.getString(R.string.recipient_name), d.recipientName.getHint().toString());
        assertEquals(d.getString(R.string.general_alerts_by_email), d.general_email_btn.getText().toString());
        // Only general email alerts are turned on, so after reopening, that box is checked and
        // emergency email is not.
        d.general_email_btn.setChecked(true);
        fill(d, "Neighbour", "neighbour@example.test", "");
        list = loaded(LinkUnit.next(d, RecipientListActivity.class));

        d = open(list, "Neighbour");
        assertEquals("neighbour@example.test", d.emailAddress.getText().toString());
        assertTrue(d.general_email_btn.isChecked());
        assertFalse(d.emergency_email_btn.isChecked());
        // Clearing the email and adding an SMS number checks that an emptied email is saved as
        // empty.
        fill(d, "Neighbour", "", "+47 900 00 123");
        list = loaded(LinkUnit.next(d, RecipientListActivity.class));

        d = open(list, "Neighbour");
        assertEquals("", d.emailAddress.getText().toString());
        assertEquals("+47 900 00 123", d.smsNumber_edittxt.getText().toString());
        // The longer top-level domain must pass validation and be saved unchanged.
        fill(d, "Neighbour", "neighbour@example.online", "+47 900 00 123"); // a top-level domain of more than four letters
        list = loaded(LinkUnit.next(d, RecipientListActivity.class));

        d = open(list, "Neighbour");
        assertEquals("neighbour@example.online", d.emailAddress.getText().toString());
        Shadows.shadowOf(d).clickMenuItem(R.id.delete);
        confirm();
        // After the confirmed delete, the list reopens and find returns -1 for Neighbour.
        RecipientListActivity after = loaded(LinkUnit.next(d, RecipientListActivity.class));
        assertEquals(-1, find(after, "Neighbour"));
    }

    @Test
    public void badEntriesAreRefusedAndSmsAlertsWarnOfCost() {
        LinkUnit.select(StubServer.PB1_ID);
        RecipientListActivity list = loaded(LinkUnit.fromSettings(PB1SettingsActivity.class, RecipientListActivity.class));
        Shadows.shadowOf(list).clickMenuItem(R.id.add);
        RecipientDetailsActivity d = LinkUnit.next(list, RecipientDetailsActivity.class);
        // A fresh RoboMenu built for a new recipient, so the menu has no delete item.
        Menu menu = new RoboMenu(d);
        d.onCreateOptionsMenu(menu);
        d.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.delete)); // a new recipient cannot be deleted

        // Each row holds a name, an email, an SMS number and the name of the string resource whose
        // text the toast must show. The rows cover a blank name, blank contact fields, an email
        // domain without a dot, an email without @, letters in the SMS number and a three-digit
        // number.
        String[][] bad = {{" ", "a@example.test", "", "enter_recipient_name"}, {"Ann", " ", " ", "not_contact_information_specified"},
                {"Ann", "ann@example", "", "invalid_recipient_email"}, {"Ann", "ann at example.test", "", "invalid_recipient_email"},
                {"Ann", "", "12ab34", "invalid_recipient_sms"}, {"Ann", "ann@example.test", "555", "invalid_recipient_sms"}};
        for (String[] b : bad) {
            fill(d, b[0], b[1], b[2]);
            // Looks up the expected message by resource name; the assertion message carries the
            // row's email and SMS values, so a failure shows which row broke.
            int id = d.getResources().getIdentifier(b[3], "string", d.getPackageName());
            assertEquals(b[1] + "/" + b[2], d.getString(id), ShadowToast.getTextOfLatestToast());
        }

        // the SMS emergency box asks first: cancel leaves it off, enable turns it on
        d.emergency_sms_btn.setChecked(true);
        // Checking the box raises a confirmation dialog; the negative button turns the box off
        // again and leaves temporaryRecipient without SMS emergency.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.emergency_sms_btn.isChecked());
        assertFalse(d.temporaryRecipient.isSmsEmergency());
        d.emergency_sms_btn.setChecked(true);
        confirm();
        assertTrue(d.temporaryRecipient.isSmsEmergency());

        // the server refuses a number another recipient has: the reason is shown, the screen stays
        ShadowToast.reset();
        fill(d, "Ann", "", "+4790000001");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("already exists"));
        // No activity was started, so the details screen stayed open after the refusal.
        assertNull(Shadows.shadowOf(d).getNextStartedActivity());
    }
}
