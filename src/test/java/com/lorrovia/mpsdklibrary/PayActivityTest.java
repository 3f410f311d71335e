/*
 * Checks how PayActivity handles net-banking extras at start-up under Robolectric: which extras
 * raise an alert and what it says, and, when all of them pass, the single signed form posted to
 * the gateway, read back through PostRecordingWebView. Each case starts a fresh activity from
 * netBankingIntent with one extra changed or removed.
 */
package com.lorrovia.mpsdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AtomPayment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class PayActivityTest {

    private static PayActivity start(Intent intent) {
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    private static String dialogFor(Intent intent) {
        start(intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when start-up raised no alert, so a case can tell "no dialog" apart from a
        // message.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static PostRecordingWebView post(PayActivity activity) {
        return Shadow.extract(activity.findViewById(R.id.wv_nb_screen));
    }

    @Test
    public void zeroAmountIsRefusedAndOkCloses() {
        Intent intent = PostRecordingWebView.netBankingIntent().putExtra("amt", "0.0");
        PayActivity activity = start(intent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Amount Should be greater than 0 ", shadowOf(dialog).getMessage().toString());
        // The OK click's work is posted, so the looper is idled before checking that the activity
        // is finishing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badExtrasNameTheirFault() {
        assertEquals("Please enter valid amount i.e. only upto 2 decimal places ",
                dialogFor(PostRecordingWebView.netBankingIntent().putExtra("amt", "99.999")));
        assertEquals("Please enter valid date format",
                dialogFor(PostRecordingWebView.netBankingIntent().putExtra("date", "32/12/2026 09:15:00")));
        Intent noLogin = PostRecordingWebView.netBankingIntent();
        noLogin.removeExtra("loginid");
        // A missing mandatory extra is named by its key in the message.
        assertEquals("Missing Mandatory Parameter loginid", dialogFor(noLogin));
        Intent noDiscriminator = PostRecordingWebView.netBankingIntent();
        noDiscriminator.removeExtra("discriminator");
        assertEquals("Missing Mandatory Parameter discriminator", dialogFor(noDiscriminator));
    }

    @Test
    public void netBankingPostsSignedForm() throws Exception {
        PayActivity activity = start(PostRecordingWebView.netBankingIntent());
        PostRecordingWebView web = post(activity);
        assertEquals(1, web.posts);
        // Without isLive, the post goes to the test gateway's fts address.
        assertEquals("https://uat.gateway.example/paynetz/epi/fts?", web.postedUrl);
        Map<String, String> form = web.form();
        assertEquals("NBFundTransfer", form.get("ttype"));
        assertEquals("2001", form.get("bankid"));
        assertEquals("NB", form.get("mdd"));
        // The date is posted in the same form in which it was received.
        assertEquals("12/12/2026 09:15:00", form.get("date"));
        // The signature is keyed with the signature_request extra over merchant id, password,
        // transaction type, product, transaction id, amount and currency.
        assertEquals(AtomPayment.computeHmac("KEY123456789ABC", "197", "Test@123", "NBFundTransfer",
                "NSE", "TXN0001", "100.00", "INR"), form.get("signature"));
        assertEquals("Asha Rao", form.get("udf1"));
        // customerName is posted as udf1, and no value is posted empty, so a field with nothing to
        // send is left out rather than sent blank.
        assertFalse(form.containsKey("udf2"));
        assertFalse(form.containsValue(""));
    }

    @Test
    public void netBankingBodyShapes() throws Exception {
        // isLive true switches the post to the live host, and discriminator All sends neither
        // bankid nor mdd.
        Intent all = PostRecordingWebView.netBankingIntent().putExtra("discriminator", "All").putExtra("isLive", true);
        PostRecordingWebView web = post(start(all));
        assertEquals("https://payment.gateway.example/paynetz/epi/fts?", web.postedUrl);
        assertFalse(web.form().containsKey("bankid"));
        assertFalse(web.form().containsKey("mdd"));

        // Without bankid the key is absent from the post, while mdd still carries the
        // discriminator.
        Intent noBank = PostRecordingWebView.netBankingIntent().putExtra("discriminator", "IMPS");
        noBank.removeExtra("bankid");
        web = post(start(noBank));
        assertFalse(web.form().containsKey("bankid"));
        assertEquals("IMPS", web.form().get("mdd"));
    }

    @Test
    public void missingOrWholeValuesDoNotCrash() throws Exception {
        // With no extras at all, the activity neither alerts nor finishes.
        PayActivity empty = start(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(empty.isFinishing());

        for (String extra : new String[]{"amt", "date"}) {
            Intent intent = PostRecordingWebView.netBankingIntent();
            intent.removeExtra(extra);
            // Removing amt alone, or date alone, still lets the activity start without throwing.
            assertNotNull(start(intent));
        }

        PostRecordingWebView web = post(start(PostRecordingWebView.netBankingIntent().putExtra("amt", "100")));
        assertEquals(1, web.posts);
        // A whole amount with no decimals is accepted and posted unchanged.
        assertEquals("100", web.form().get("amt"));

        web = post(start(PostRecordingWebView.netBankingIntent().putExtra("password", "Te+st%5")));
        // "Te+st%5" comes back intact only if the post encoded + and % itself, since decoding
        // would turn a bare + into a space and throw on a bare %5.
        assertEquals("Te+st%5", web.form().get("pass"));
    }
}
