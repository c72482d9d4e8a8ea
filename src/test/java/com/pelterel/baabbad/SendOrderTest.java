/*
 * Robolectric tests for sending orders. Each test fills the order screen, triggers save, the
 * snackbar action, the query button or the loan check, and then reads what the embedded server
 * received and which toast appeared. Because sendRequest joins its worker thread, the post has
 * finished by the time a click returns, so the checks can follow it directly. Validation tests
 * check that a rule blocks sending and which error the failing field shows.
 */
package com.pelterel.baabbad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendOrderTest extends OrderScreenTestBase {

    private void assertAnswered(String answer) {
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
    }

    private void assertClosedWithOk() {
        // Finishing with RESULT_OK happens only after a successful send.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void saveSendsTheOrderAndShowsTheAnswer() throws Exception {
        startServer();
        openProduct(0, "101");
        type(R.id.actvToPhoneNumberBC, "712345678");
        type(R.id.editTextQuantityBC, "12");
        type(R.id.editTextNotesBC, "a,b:c");
        click(R.id.SaveButtonBC);

        // Exactly one post, made synchronously during the click.
        assertEquals(1, received.size());
        Map<String, String> order = received.get(0);
        assertEquals("CMD0000000038", order.get("command"));
        // requestData lists every key in a fixed order, with "---" or "0" for unused inputs. In
        // the notes "a,b:c", the comma and colon become spaces, giving "a b c".
        assertEquals("TO_NUMBER:712345678,PRODUCT_ID:101,PRODUCT_PRICE:0.333,PRODUCT_PROG_NO:---,PRODUCT_TELL_NO:---"
                + ",PRODUCT_QUANTITY:12,PRODUCT_GIVE_ME:0,PRODUCT_GIVE_ME_VALUE:0,NOTES:a b c,HAVE_ATT:0,ATT_VALUE:"
                + ",HAVE_ATT1:0,ATT_VALUE1:,HAVE_ATT2:0,ATT_VALUE2:,ACTIVE_SIM_TYPE_ID:0,SIM_ID:---,FULL_NAME:---"
                + ",BORN_DATE:---,BORN_CITY:---,BORN_ADDRESS:---,IDENTIFIED_TYPE:1,IDENTIFIED_ID:---,ISSUE_DATE:---"
                + ",ISSUE_CITY:---,vACC_NUMBER:---,vMAIN_ID:0", order.get("requestData"));
        // Attachment fields the product does not use are sent as "---".
        assertEquals("---", order.get("att0"));
        assertEquals("---", order.get("att2"));
        assertAnswered("answer to CMD0000000038");
        assertClosedWithOk();
    }

    @Test
    public void sendButtonAsksFirstAndItsSnackbarActionSends() throws Exception {
        startServer();
        openProduct(2, "202");
        type(R.id.editTextAccBC, "12,5:A");
        type(R.id.editTextQuantityBC, "3");
        choose(R.id.spinnerwatarmain, "28 :");
        click(R.id.floatingActionButtonSaveNewOrder);
        // The floating button only shows a snackbar; sending waits for its action.
        assertEquals("nothing is sent before the snackbar's action", 0, received.size());

        // The snackbar's action button has an id from the design support library.
        screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        String data = received.get(0).get("requestData");
        // The account "12,5:A" is sent as "12 5 A", and choosing region "28 :" sets vMAIN_ID to
        // 28.
        assertTrue(data, data.contains(",PRODUCT_QUANTITY:3,") && data.endsWith(",vACC_NUMBER:12 5 A,vMAIN_ID:28"));
        assertClosedWithOk();
    }

    @Test
    public void unreachableServerShowsTheConnectionMessageAndKeepsTheOrder() throws Exception {
        startServer();
        // With the server stopped, the connection is refused, so sendRequest returns false.
        server.stop(0);
        openProduct(1, "102");
        type(R.id.actvToPhoneNumberBC, "771234567");
        type(R.id.editTextProgNoBC, "55");
        click(R.id.SaveButtonBC);
        assertAnswered("لا يوجد اتصال , يرجى المحاولة مرة اخرى");
        // A failed send keeps the screen open with the typed input intact.
        assertFalse(screen.isFinishing());
        assertEquals("771234567", text(R.id.actvToPhoneNumberBC));
    }

    @Test
    public void queryButtonSendsTheQueryAndShowsTheAnswer() throws Exception {
        startServer();
        openProduct(2, "201");
        type(R.id.actvToTellNumberBC, "01234567");
        click(R.id.buttonQB);
        // The query uses its own command, and TO_NUMBER is "---" because this product takes a
        // landline number instead.
        assertEquals("CMD0000000021", received.get(0).get("command"));
        String data = received.get(0).get("requestData");
        assertTrue(data, data.startsWith("TO_NUMBER:---,PRODUCT_ID:201,") && data.contains(",PRODUCT_TELL_NO:01234567,"));
        assertAnswered("answer to CMD0000000021");
    }

    @Test
    public void loanCheckSendsAfterItsConfirmation() throws Exception {
        startServer();
        openProduct(0, "101");
        type(R.id.actvToPhoneNumberBC, "712345678");
        type(R.id.editTextQuantityBC, "10");
        click(R.id.buttonCheckSolfah);
        // The loan check first shows a confirmation dialog, and only its positive button sends.
        assertEquals(0, received.size());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("CMD0000000042", received.get(0).get("command"));
        assertTrue(received.get(0).get("requestData").startsWith("TO_NUMBER:712345678,PRODUCT_ID:101,"));
        assertAnswered("answer to CMD0000000042");
    }

    /** Saves and asserts that nothing was sent, returning the error the field shows. */
    private String rejected(int fieldId) {
        click(R.id.SaveButtonBC);
        assertEquals(0, received.size());
        CharSequence error = error(fieldId);
        // Returns null when the field shows no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void mobileNumberAndQuantityRulesGuardSending() throws Exception {
        startServer();
        openProduct(0, "101");
        type(R.id.editTextQuantityBC, "10");
        // Empty gives the required error. Eight digits gives the mobile-number hint. Nine digits
        // starting with 8 gives invalid data.
        assertEquals(screen.getString(R.string.error_field_required), rejected(R.id.actvToPhoneNumberBC));
        type(R.id.actvToPhoneNumberBC, "71234567");
        assertEquals(screen.getString(R.string.MobileNumberHent), rejected(R.id.actvToPhoneNumberBC));
        type(R.id.actvToPhoneNumberBC, "812345678");
        assertEquals(screen.getString(R.string.error_invalid_data), rejected(R.id.actvToPhoneNumberBC));

        type(R.id.actvToPhoneNumberBC, "712345678");
        type(R.id.editTextQuantityBC, "9");
        // A quantity of 9 is rejected because the minimum is 10.
        assertEquals("under the minimum of 10", screen.getString(R.string.error_invalid_data), rejected(R.id.editTextQuantityBC));
        type(R.id.editTextQuantityBC, "");
        assertEquals(screen.getString(R.string.error_field_required), rejected(R.id.editTextQuantityBC));
    }

    @Test
    public void tellNumberRulesGuardSending() throws Exception {
        startServer();
        openProduct(2, "201");
        type(R.id.editTextQuantityBC, "5");
        type(R.id.actvToTellNumberBC, "0123456");
        // Seven digits gives the landline hint, and a leading 1 gives invalid data.
        assertEquals(screen.getString(R.string.TellNumberHent), rejected(R.id.actvToTellNumberBC));
        type(R.id.actvToTellNumberBC, "11234567");
        assertEquals(screen.getString(R.string.error_invalid_data), rejected(R.id.actvToTellNumberBC));
    }

    @Test
    public void regionAccountSimAndAttachmentRulesGuardSending() throws Exception {
        startServer();
        openProduct(2, "203");
        type(R.id.editTextQuantityBC, "4");
        type(R.id.editTextAccBC, "77");
        // Only the absence of a send is checked here, not the field's error.
        rejected(R.id.editTextAccBC);   // the region placeholder is still chosen
        choose(R.id.spinnerelecmain, "26 :");
        // A single space counts as empty.
        type(R.id.editTextAccBC, " ");
        assertEquals(screen.getString(R.string.error_field_required), rejected(R.id.editTextAccBC));

        openProduct(3, "301");
        type(R.id.editTextSIM_ID, "8996701234");
        // With only the SIM id typed, the full-name field is flagged and the attachment toast is
        // shown as well.
        assertEquals(screen.getString(R.string.error_field_required), rejected(R.id.editTextFULL_NAME));
        assertEquals("يجب عليك تحميل المرفق اولاً", ShadowToast.getTextOfLatestToast());
    }
}
