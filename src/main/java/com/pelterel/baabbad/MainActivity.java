/*
 * Loads the category and product tables from '|'-separated asset files into AppData and lists each
 * category as "id:name". A tap starts the order screen for a result, passing the category's id and
 * its spinner position. The latest instance is kept statically so other classes can call
 * showMessage and prepareRequest without a Context. showMessage reads currentActivity, so onCreate
 * must have run at least once before it is called.
 */
package com.pelterel.baabbad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: fills AppData from the app's data files and lists the categories; a tap opens the
 * order screen on that category.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The most recently created instance, whose application context showMessage uses.
     */
    private static MainActivity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        currentActivity = this;
        AppData.dialogTitle = getString(R.string.app_name);
        // If either file fails, the toast shows the exception's message and anything not yet read
        // keeps its earlier value, which is an empty array on a first start, so the list below is
        // then empty.
        try {
            AppData.categories = readTable("categories.txt");
            AppData.products = readTable("products.txt");
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The counts come from the arrays actually read, so the loop below and the order screen
        // never index past the last row.
        AppData.categoryCount = AppData.categories.length;
        AppData.productCount = AppData.products.length;

        List<String> categoryList = new ArrayList<String>();
        for (int i = 0; i < AppData.categoryCount; i++) {
            // Every category row needs at least two fields; for example, a line "1|X" is shown as
            // "1:X".
            categoryList.add(AppData.categories[i][0] + ":" + AppData.categories[i][1]);
        }
        ListView categoryListView = (ListView) findViewById(R.id.listViewCategories);
        categoryListView.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_layout, categoryList));
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent orderIntent = new Intent(MainActivity.this, AddOrderByCateActivity.class);
                // The list was built from the rows in order, so the position indexes the same row.
                // Tapping position 2 sends that row's id and the spinner index "3".
                orderIntent.putExtra("SelectedCateId", AppData.categories[position][0]);
                // position 0 of the order screen's category spinner is its placeholder
                orderIntent.putExtra("SelectedCateIndexId", String.valueOf(position + 1));
                startActivityForResult(orderIntent, 1);
            }
        });
    }

    /**
     * An asset file whose lines are rows of fields separated by '|'.
     */
    private String[][] readTable(String fileName) throws IOException {
        // The assets are decoded as UTF-8, so non-ASCII names survive.
        BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(fileName), "UTF-8"));
        List<String[]> rows = new ArrayList<String[]>();
        for (String line; (line = reader.readLine()) != null; ) {
            // A limit of -1 keeps trailing empty fields, so "a||" gives three fields instead of
            // one, and an empty line gives a one-field row.
            rows.add(line.split("\\|", -1));
        }
        reader.close();
        // There is one row per line of the file, in file order.
        return rows.toArray(new String[0][]);
    }

    /**
     * Swaps the shared request for a new one, dropping any command and data set on the old one.
     */
    public static void prepareRequest() {
        AppData.serviceRequest = new ServiceRequest();
    }

    /**
     * A toast shows over whichever screen is in front, also after the order screen has closed.
     */
    public static void showMessage(String message) {
        // The application context outlives any single screen, so the toast still shows after the
        // calling activity has finished.
        Toast.makeText(currentActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
