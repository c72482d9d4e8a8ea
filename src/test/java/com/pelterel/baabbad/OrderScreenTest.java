/*
 * Robolectric tests of the order screen as the app reaches it. Each test taps a category in
 * MainActivity, picks a product, and then checks which inputs are visible, the computed total, the
 * date fields, barcode scans and cancel. They depend on the bundled asset tables, so the counts
 * and strings asserted here change whenever those files change.
 */
package com.pelterel.baabbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest extends OrderScreenTestBase {

    @Test
    public void tappedCategoryOpensPreselectedWithItsProducts() {
        // Position 2 is the third category. With the +1 placeholder offset, the spinner preselects
        // "3:...".
        openCategory(2);
        ListView categories = main.findViewById(R.id.listViewCategories);
        assertEquals("1:شحن رصيد", categories.getItemAtPosition(0));
        // The asset table holds four categories.
        assertEquals(4, categories.getCount());

        Spinner categorySpinner = view(R.id.spinnerProductCate);
        assertEquals("3:فواتير", categorySpinner.getSelectedItem());
        Spinner products = view(R.id.spinnerProduct);
        // Four entries means a placeholder at position 0 and three products for this category.
        assertEquals(4, products.getCount());
        assertEquals("201:فاتورة هاتف ثابت", products.getItemAtPosition(1));
        assertTrue(shown(R.id.ProductsLayout));
    }

    @Test
    public void anotherCategoryRebuildsProductsAndThePlaceholderHidesThem() {
        openProduct(0, "101");
        choose(R.id.spinnerProductCate, "2:");
        Spinner products = view(R.id.spinnerProduct);
        // Two entries are the placeholder plus category 2's single product.
        assertEquals(2, products.getCount());
        assertEquals("102:باقة مزايا الشهرية", products.getItemAtPosition(1));
        assertFalse("the earlier product's inputs are dropped", shown(R.id.MobileNoLayout));

        // Choosing the "0:" placeholder hides the whole product section.
        choose(R.id.spinnerProductCate, "0:");
        assertFalse(shown(R.id.ProductsLayout));
    }

    @Test
    public void productFlagsShowJustTheirInputs() {
        openProduct(0, "101");
        assertTrue(shown(R.id.MobileNoLayout) && shown(R.id.editTextQuantityBC) && shown(R.id.editTextNotesBC));
        assertFalse(shown(R.id.TellNoLayout) || shown(R.id.editTextProgNoBC) || shown(R.id.spinnerGiveMeBC)
                || shown(R.id.AttLayout) || shown(R.id.editTextSIM_ID) || shown(R.id.buttonQB));
        // With no quantity typed, the total starts at "0.0".
        assertEquals("0.0", text(R.id.editTextTotalPriceBC));

        openProduct(1, "102");
        assertTrue(shown(R.id.spinnerGiveMeBC) && shown(R.id.editTextProgNoBC));
        assertFalse(shown(R.id.editTextQuantityBC) || shown(R.id.editTextMANAUL_BONUS_VALUE));
        assertEquals("100 دقيقة", text(R.id.editTextGRANT_AUTO_BONUS));
        assertEquals("500 ميجا", text(R.id.editTextAUTO_BONUS_VALUE));
        // Product 102 has no quantity input, and its total is shown as 2.5 from the start.
        assertEquals("2.5", text(R.id.editTextTotalPriceBC));

        openProduct(2, "201");
        assertTrue(shown(R.id.TellNoLayout) && shown(R.id.buttonQB));
        assertFalse(shown(R.id.MobileNoLayout));

        openProduct(2, "202");
        assertTrue(shown(R.id.editTextAccBC) && shown(R.id.yourcardid2));
        assertFalse(shown(R.id.yourcardid3));

        openProduct(3, "301");
        assertTrue(shown(R.id.editTextSIM_ID) && shown(R.id.buttonBar1) && shown(R.id.LinearLayoutBORN_DATE)
                && shown(R.id.buttonBar2) && shown(R.id.editTextISSUE_CITY) && shown(R.id.AttLayout)
                && shown(R.id.Att1Layout) && shown(R.id.Att2Layout));
        assertFalse(shown(R.id.MobileNoLayout) || shown(R.id.editTextQuantityBC));
    }

    @Test
    public void quantityAndGiveMeUpdateTheRoundedTotal() {
        openProduct(0, "101");
        type(R.id.editTextQuantityBC, "3");
        assertEquals("3 × 0.333 rounds to 2 decimals", "1.0", text(R.id.editTextTotalPriceBC));
        type(R.id.editTextQuantityBC, "");
        // Clearing the quantity resets the total instead of keeping the old value.
        assertEquals("0.0", text(R.id.editTextTotalPriceBC));

        openProduct(1, "102");
        choose(R.id.spinnerGiveMeBC, "1:");
        // Give-me option 1 raises 2.5 to 3.5, and option 0 goes back to the base price.
        assertEquals("3.5", text(R.id.editTextTotalPriceBC));
        choose(R.id.spinnerGiveMeBC, "0:");
        assertEquals("2.5", text(R.id.editTextTotalPriceBC));
    }

    @Test
    public void cancelClosesWithResultCanceled() {
        openProduct(0, "101");
        click(R.id.CancelButtonBC);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void datePickersFillTheirFields() {
        openProduct(3, "301");
        pickDate(R.id.buttonBORN_DATE, 1990, 2, 5);
        // The month passed is zero-based and the field is dd-MM-yyyy, so (1990, 2, 5) shows as
        // 05-03-1990 and month 11 shows as 12.
        assertEquals("05-03-1990", text(R.id.editTextBORN_DATE));
        pickDate(R.id.buttonISSUE_DATE, 2020, 11, 31);
        assertEquals("31-12-2020", text(R.id.editTextISSUE_DATE));
    }

    private void pickDate(int buttonId, int year, int month, int day) {
        click(buttonId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks that the dialog's click posted, so the field is filled before the assert.
        idle();
    }

    @Test
    public void scanButtonsFillTheSimAndIdentityIds() {
        openProduct(3, "301");
        scan(R.id.buttonBar1, 10, "8996701234");
        assertEquals("8996701234", text(R.id.editTextSIM_ID));
        scan(R.id.buttonBar2, 20, "01020304");
        assertEquals("01020304", text(R.id.editTextIDENTIFIED_ID));

        // no scanner app: the store dialog is offered
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, starting an intent that no app handles fails, and the test
        // expects the store dialog instead.
        click(R.id.buttonBar1);
        AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(store.isShowing());
        assertEquals(AppData.dialogTitle, shadowOf(store).getTitle().toString());
    }

    private void scan(int buttonId, int requestCode, String code) {
        click(buttonId);
        IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        // The scan buttons start the ZXing scan action with request codes 10 and 20.
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        assertEquals(requestCode, scan.requestCode);
        // The scanned text comes back in the SCAN_RESULT extra.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }
}
