/*
 * Robolectric tests of contact search from the order screen. A stub contacts provider stands in
 * for the phone's contacts and filters three fixed entries by the LIKE argument the app sends. The
 * tests open the contact screen through a search button, tap or type in it, and forward its result
 * to the order screen to check the filled number field.
 */
package com.pelterel.baabbad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SearchContactTest extends OrderScreenTestBase {

    /** The phone's contacts: rows whose name holds the selection argument's text. */
    public static class ContactsProvider extends QueryProvider {
        /**
         * Two names share the same first word, so typing it should leave exactly two rows.
         */
        static final String[][] CONTACTS = {{"أحمد علي", "712345678"}, {"محمد سالم", "01234567"}, {"أحمد سعيد", "733333333"}};

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Stripping % from the pattern leaves the typed text for a plain contains check. For
            // example, "%%" matches all three contacts.
            String text = args == null ? "" : args[0].replace("%", "");
            for (String[] contact : CONTACTS) {
                if (contact[0].contains(text)) cursor.addRow(contact);
            }
            return cursor;
        }
    }

    @Before
    public void registerContacts() {
        // Registered under the contacts authority, so queries on Phone.CONTENT_URI reach this
        // stub.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /**
     * Kept so pick can return the contact screen's result to the same request.
     */
    private IntentForResult search;

    /** Presses the search button, opens the contact screen it asks for and returns it. */
    private SearchContactActivity openSearch(int buttonId, int requestCode) {
        click(buttonId);
        search = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, search.requestCode);
        // Built from the started intent, as Android would build it.
        SearchContactActivity contacts = Robolectric.buildActivity(SearchContactActivity.class, search.intent).setup().get();
        idle();
        return contacts;
    }

    private void pick(SearchContactActivity contacts, int position) {
        ((ListView) contacts.findViewById(R.id.listViewContacts)).performItemClick(null, position, position);
        ShadowActivity result = shadowOf(contacts);
        // Passes the contact screen's result code and intent back to the order screen, as Android
        // would when the contact screen finishes.
        shadowOf(screen).receiveResult(search.intent, result.getResultCode(), result.getResultIntent());
    }

    @Test
    public void pickedContactFillsTheMobileOrTellField() {
        openProduct(0, "101");
        // The mobile search uses request code 1, and position 0 is the first contact, 712345678.
        pick(openSearch(R.id.buttonSearchContactBtnBC, 1), 0);
        assertEquals("712345678", text(R.id.actvToPhoneNumberBC));

        openProduct(2, "201");
        // The landline search uses request code 8, and position 1 is the second contact.
        pick(openSearch(R.id.buttonSearchTellContactBtnBC, 8), 1);
        assertEquals("01234567", text(R.id.actvToTellNumberBC));
    }

    @Test
    public void typingNarrowsTheList() {
        openProduct(0, "101");
        SearchContactActivity contacts = openSearch(R.id.buttonSearchContactBtnBC, 1);
        ListView list = contacts.findViewById(R.id.listViewContacts);
        // At start, the empty search lists all three contacts.
        assertEquals(3, list.getCount());
        ((EditText) contacts.findViewById(R.id.editTextSearchContact)).setText("أحمد");
        // The stub keeps its own array order, so the second matching row is the third contact.
        assertEquals(2, list.getCount());
        assertEquals("أحمد سعيد\n733333333", list.getItemAtPosition(1));
    }
}
