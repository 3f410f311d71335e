/*
 * Drives the card-payment screen of PayActivity under Robolectric, with PostRecordingWebView
 * standing in for the WebView so that each form post can be read back. Each test builds its extras
 * with cardIntent and starts a fresh activity, then either fills the form through payNow or
 * inspects views. A refused entry shows a toast and leaves no web view, while an accepted one
 * posts the signed form. The tests cover the posted fields, number grouping, input refusals, a
 * missing channel id, the debit-card layout with cancel, and the surcharge path that skips the
 * form.
 */
package com.lorrovia.mpsdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AtomPayment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class CardPaymentTest {

    /**
     * Reuses the net-banking extras and overrides discriminator with CCDC, since putExtra replaces
     * an existing key and returns the same Intent; surcharge NO keeps the card form on screen,
     * while surchargeGoesStraightToGateway shows that YES skips it.
     */
    private static Intent cardIntent(String cardType, String cardAssociate) {
        return PostRecordingWebView.netBankingIntent().putExtra("discriminator", "CCDC")
                .putExtra("cardtype", cardType).putExtra("cardAssociate", cardAssociate)
                .putExtra("surcharge", "NO").putExtra("channelid", "INT");
    }

    private static PayActivity start(Intent intent) {
        // setup() runs create, start, resume and visible, so the layout and any start-up alert or
        // post already exist when the activity is returned.
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static void type(EditText field, String digits) {
        // Appends one character per edit, as a keyboard would, rather than using a single setText,
        // so the field's per-edit handling sees every digit; cardNumberIsGroupedInFours checks the
        // grouping of a field filled this way.
        for (char c : digits.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** Fills the card screen and presses Pay Now; year and month are spinner positions. */
    private static PostRecordingWebView payNow(PayActivity activity, String name, String number,
                                               int year, int month, String cvv) {
        ((EditText) activity.findViewById(R.id.et_Card_Name)).setText(name);
        type((EditText) activity.findViewById(R.id.et_Card_No), number);
        ((Spinner) activity.findViewById(R.id.sp_Exp_Year)).setSelection(year);
        ((Spinner) activity.findViewById(R.id.sp_Exp_Month)).setSelection(month);
        ((EditText) activity.findViewById(R.id.et_CVV)).setText(cvv);
        // The click validates first, and only an accepted card leads to a web view being shown.
        activity.findViewById(R.id.btn_CardPayment_Now).performClick();
        View web = activity.findViewById(R.id.wv_nb_screen);
        // A refused entry leaves no wv_nb_screen view, so callers get null, and assertNull stands
        // for "nothing was posted".
        return web == null ? null : Shadow.extract(web);
    }

    @Test
    public void cardScreenPostsEncryptedCardPayment() throws Exception {
        PayActivity activity = start(cardIntent("CC", "VISA"));
        // The amount is shown as it was passed in the extras, and card type CC selects the
        // credit-card heading.
        assertEquals("100.00", ((TextView) activity.findViewById(R.id.payAmount)).getText().toString());
        assertEquals("CREDIT CARD", ((TextView) activity.findViewById(R.id.tv_Card_Details_Label)).getText().toString());
        Spinner years = activity.findViewById(R.id.sp_Exp_Year);
        // There are thirty expiry years starting at the current year: position 0 is this year and
        // position 1 is the next.
        assertEquals(30, years.getCount());
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), years.getItemAtPosition(0));
        assertEquals(12, ((Spinner) activity.findViewById(R.id.sp_Exp_Month)).getCount());

        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(activity.findViewById(R.id.et_CVV), 0);
        // Year position 1 is next year and month position 0 is January, so the expiry lies in the
        // future in whatever month this runs.
        PostRecordingWebView web = payNow(activity, "Asha Rao", "4111111111111111", 1, 0, "123");
        assertFalse(shadowOf(keyboard).isSoftInputVisible()); // hidden with no focused view too
        assertEquals(1, web.posts);
        Map<String, String> form = web.form();
        assertEquals("CCFundTransfer", form.get("ttype"));
        // The signature is keyed with the signature_request extra over merchant id, password,
        // transaction type, product, transaction id, amount and currency, in the same order as the
        // net-banking post but with the card transaction type.
        assertEquals(AtomPayment.computeHmac("KEY123456789ABC", "197", "Test@123", "CCFundTransfer",
                "NSE", "TXN0001", "100.00", "INR"), form.get("signature"));
        // mdd opens with the channel id and closes with holder name, card type and network; the
        // card data between them is only bounded here, not compared.
        assertTrue(form.get("mdd"), form.get("mdd").startsWith("INT|carddata="));
        assertTrue(form.get("mdd"), form.get("mdd").endsWith("|cardhname=Asha Rao|cardtype=CC|card=VISA"));
    }

    @Test
    public void cardNumberIsGroupedInFours() {
        EditText number = start(cardIntent("CC", "VISA")).findViewById(R.id.et_Card_No);
        type(number, "4111111111111112");
        assertEquals("4111 1111 1111 1112", number.getText().toString());
    }

    @Test
    public void payNowRefusesBadDetailsWithoutPosting() {
        // Each refusal gets a fresh activity, so the toast read next belongs to that attempt;
        // empty name, number and CVV are caught before the number is checked.
        assertNull(payNow(start(cardIntent("CC", "VISA")), "", "", 1, 0, ""));
        assertEquals("Please enter all details.", ShadowToast.getTextOfLatestToast());
        // This number differs from the accepted one only in its last digit, and it is refused as
        // invalid.
        assertNull(payNow(start(cardIntent("CC", "VISA")), "Asha Rao", "4111111111111112", 1, 0, "123"));
        assertEquals("Please enter valid Card Number.", ShadowToast.getTextOfLatestToast());
        if (Calendar.getInstance().get(Calendar.MONTH) > 0) { // January has no earlier month
            // Position 0 is the current year and month 0 is January, so outside January this
            // expiry lies in the past.
            assertNull(payNow(start(cardIntent("CC", "VISA")), "Asha Rao", "4111111111111111", 0, 0, "123"));
            assertEquals("Expiry month should be greater than current", ShadowToast.getTextOfLatestToast());
        }
        // A two-digit CVV is refused when the other fields are valid.
        assertNull(payNow(start(cardIntent("CC", "VISA")), "Asha Rao", "4111111111111111", 1, 0, "12"));
        assertEquals("Please enter valid CVV", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingChannelIdIsNamed() {
        Intent intent = cardIntent("CC", "VISA");
        intent.removeExtra("channelid");
        start(intent);
        // Without channelid the card flow stops at start with an alert that names the missing
        // extra.
        assertEquals("Missing Mandatory Parameter channelid",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void maestroDebitHidesCvvAndExpiryAndCancelFails() {
        PayActivity activity = start(cardIntent("DC", "MAESTRO"));
        assertEquals("DEBIT CARD", ((TextView) activity.findViewById(R.id.tv_Card_Details_Label)).getText().toString());
        // After a 19-digit MAESTRO debit number is typed, the CVV field, both expiry spinners and
        // their labels are all gone.
        type((EditText) activity.findViewById(R.id.et_Card_No), "6759649826438453007");
        for (int id : new int[]{R.id.et_CVV, R.id.sp_Exp_Month, R.id.sp_Exp_Year, R.id.tt_spMonth, R.id.tt_spYear}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        activity.findViewById(R.id.btn_CardPayment_Cancel).performClick();
        // Cancel ends with result code 1, which is Android's RESULT_FIRST_USER, and with a failed
        // status.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("Transaction Failed!", shadowOf(activity).getResultIntent().getStringExtra("status"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void surchargeGoesStraightToGateway() throws Exception {
        PayActivity activity = start(cardIntent("CC", "VISA").putExtra("surcharge", "YES"));
        // With surcharge YES no card form is inflated and the activity posts at start, using the
        // net-banking transaction type with mdd set to the card type alone.
        assertNull(activity.findViewById(R.id.et_Card_No));
        PostRecordingWebView web = Shadow.extract(activity.findViewById(R.id.wv_nb_screen));
        assertEquals("NBFundTransfer", web.form().get("ttype"));
        assertEquals("CC", web.form().get("mdd"));
    }
}
