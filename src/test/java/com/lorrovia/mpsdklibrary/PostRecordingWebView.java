/*
 * A Robolectric shadow for WebView that records postUrl calls, together with the baseline extras
 * the payment tests start from. Tests read posts, postedUrl and postedBody after the activity
 * starts or pays, and form() decodes the body into fields. netBankingIntent supplies the
 * net-banking extras, which each test changes or trims.
 */
package com.lorrovia.mpsdklibrary;

import android.content.Intent;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView keeps no record of postUrl: this shadow keeps the last post. */
@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
    /**
     * Counts postUrl calls, so a test can check that exactly one post was made.
     */
    public int posts;
    public String postedUrl;
    public String postedBody;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        posts++;
        postedUrl = url;
        // Only the last post's address and body are kept, because each call replaces them.
        postedBody = new String(postData, StandardCharsets.UTF_8);
    }

    /** The posted form, decoded. */
    public Map<String, String> form() throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        // Call this only after a post, since postedBody is null until then. Each pair is split on
        // its first '=' only, so a value holding '=' stays whole; insertion order is kept, and a
        // repeated key keeps its last value.
        for (String pair : postedBody.split("&")) {
            String[] kv = pair.split("=", 2);
            // URLDecoder turns + into a space and %XX sequences into UTF-8 bytes, so values
            // compare as the activity saw them.
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }

    /** The extras a merchant app sends for a net-banking payment with bank 2001. */
    public static Intent netBankingIntent() {
        // No surcharge, channelid or isLive extra is set, so the net-banking post happens at
        // start; the card tests add their own extras.
        Intent intent = new Intent();
        intent.putExtra("merchantId", "197");
        intent.putExtra("txnscamt", "0");
        intent.putExtra("loginid", "197");
        intent.putExtra("password", "Test@123");
        intent.putExtra("prodid", "NSE");
        intent.putExtra("txncurr", "INR");
        intent.putExtra("clientcode", "001");
        intent.putExtra("custacc", "100000036600");
        intent.putExtra("amt", "100.00");
        intent.putExtra("txnid", "TXN0001");
        intent.putExtra("date", "12/12/2026 09:15:00");
        intent.putExtra("discriminator", "NB");
        intent.putExtra("bankid", "2001");
        intent.putExtra("signature_request", "KEY123456789ABC");
        intent.putExtra("signature_response", "KEYRESP123456789");
        intent.putExtra("customerName", "Asha Rao");
        return intent;
    }
}
