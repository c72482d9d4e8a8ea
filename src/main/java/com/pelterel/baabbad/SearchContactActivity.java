/*
 * Lists the phone's contact numbers whose display name contains the typed text. The contacts
 * provider is queried again on every keystroke, and once at start with empty text, which matches
 * every name. Two lists are kept in step: the adapter holds "name\nnumber" labels and
 * contactNumbers holds the bare numbers at the same positions. A tapped position therefore maps
 * straight back to its number, which is returned with RESULT_OK before the screen finishes.
 */
package com.pelterel.baabbad;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contact numbers whose name holds the typed text; a tap returns the number as
 * "SelectedPhoneNumber".
 */
public class SearchContactActivity extends AppCompatActivity {
    private ArrayAdapter<String> contactAdapter;
    /**
     * Parallel to the adapter's items; index i here is the number shown at list position i.
     */
    private final List<String> contactNumbers = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);

        contactAdapter = new ArrayAdapter<String>(this, R.layout.listview_layout, new ArrayList<String>());
        ListView contactListView = (ListView) findViewById(R.id.listViewContacts);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This lookup is valid only because searchContacts fills both lists in the same
                // loop.
                setResult(RESULT_OK, new Intent().putExtra("SelectedPhoneNumber", contactNumbers.get(position)));
                finish();
            }
        });

        EditText searchField = (EditText) findViewById(R.id.editTextSearchContact);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchContacts(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The empty text becomes the pattern "%%", so the list first shows every contact that has
        // a number.
        searchContacts("");
    }

    private void searchContacts(String text) {
        // Both lists are cleared together so their positions stay aligned.
        contactAdapter.clear();
        contactNumbers.clear();
        // The text is bound as an argument rather than spliced into SQL, but % and _ still act as
        // LIKE wildcards. Typing "Ali" queries "%Ali%", and results are sorted by display name.
        Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
                Phone.DISPLAY_NAME + " LIKE ?", new String[]{"%" + text + "%"},
                Phone.DISPLAY_NAME);
        // With no cursor, both lists stay empty and nothing is shown.
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            // Indices 0 and 1 follow the projection order: name, then number.
            contactAdapter.add(cursor.getString(0) + "\n" + cursor.getString(1));
            contactNumbers.add(cursor.getString(1));
        }
        cursor.close();
    }
}
