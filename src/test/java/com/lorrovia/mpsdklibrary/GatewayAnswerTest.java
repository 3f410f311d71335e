/*
 * Exercises the answer path of the net-banking flow: a page is reported as started through the
 * WebViewClient, its HTML is handed to the HTMLOUT JavaScript bridge, and the activity finishes
 * with a status chosen from the answer's signature and a verify call. A local HttpServer plays the
 * verify endpoint; each test picks its reply through verifierAnswer and verifierStatus and reads
 * what the server received from verifierGot. startNetBanking must run before bridgeOn or answer,
 * because it fills controller and web and points the AtomPayment behind the chrome client at that
 * server. Other tests cover the loading dialog, new windows, load errors, back-key confirmation
 * and teardown.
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AtomPayment;
import unnamed.LoadingDialog;
import unnamed.NewWindowChromeClient;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class GatewayAnswerTest {

    /**
     * Only a page started at this address counts as the answer page;
     * finishActivityFromPageFinishesAtOnce shows that another address is ignored.
     */
    private static final String RETURN_PAGE = "https://uat.gateway.example/mobilesdk/param";
    private HttpServer verifier;
    /**
     * These set the reply body and status of the verify endpoint and are changed per case in
     * answerCases; verifierGot stays null until a request arrives.
     */
    private String verifierAnswer = "SUCCESS";
    private int verifierStatus = 200;
    private String verifierGot;
    private ActivityController<PayActivity> controller;
    private PostRecordingWebView web;

    @Before
    public void startVerifier() throws Exception {
        // Port 0 takes a free port on each run, which startNetBanking reads back; binding to
        // loopback keeps the server local to the test machine.
        verifier = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        verifier.createContext("/paynetz/vfts", exchange -> {
            // The request body is read before the headers are sent, and the reply length is sent
            // as the content length so that the client reads a complete body.
            verifierGot = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = verifierAnswer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(verifierStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        verifier.start();
        // progressDialog is static and outlives an activity, so it is cleared before each test so
        // that the assertions see the dialog made by the activity just started.
        LoadingDialog.progressDialog = null;
    }

    @After
    public void stopVerifier() {
        // Stops with no delay so that the next test's server can start.
        verifier.stop(0);
    }

    /** Starts the net-banking flow, its verifier pointed at the test's server. */
    private PayActivity startNetBanking() {
        controller = Robolectric.buildActivity(PayActivity.class, PostRecordingWebView.netBankingIntent()).setup();
        web = Shadow.extract(controller.get().findViewById(R.id.wv_nb_screen));
        // The AtomPayment running the flow is reached through the chrome client's owner field;
        // changing verifyUrl after setup is still in time because no answer has been processed
        // yet.
        AtomPayment owner = ((NewWindowChromeClient) web.getWebChromeClient()).owner;
        owner.verifyUrl = "http://127.0.0.1:" + verifier.getAddress().getPort() + "/paynetz/vfts";
        return controller.get();
    }

    /** The page at url has started loading; returns the HTMLOUT bridge that its script reaches. */
    private Object bridgeOn(String url) {
        // Reports the page start as the WebView would, so that the flow records this address as
        // the current page before the bridge is used.
        web.getWebViewClient().onPageStarted(controller.get().findViewById(R.id.wv_nb_screen), url, null);
        // The bridge comes back as an Object, so callers reach processHTML and finishActivity by
        // reflection.
        return web.getJavascriptInterface("HTMLOUT");
    }

    /** The return page's h5 for the answer, signed with signature_response or a wrong key. */
    private static String page(String fCode, boolean signed) {
        // The signed status is "Ok" for success_00 and otherwise the first letter of the code, so
        // "C_06" is signed as "C" and "F_05" as "F".
        String status = fCode.equals("success_00") ? "Ok" : fCode.substring(0, 1);
        // With signed false the same fields are signed under another key, so only the signature
        // check can tell the two pages apart.
        String signature = AtomPayment.computeHmac(signed ? "KEYRESP123456789" : "WRONGKEY", "11000000123",
                "TXN0001", status, "NSE", "NB", "100.00", "BT7788");
        return "<head><body><h5>|mmp_txn=11000000123|mer_txn=TXN0001|f_code=" + fCode + "|prod=NSE"
                + "|discriminator=NB|amt=100.00|bank_txn=BT7788|merchant_id=197"
                + "|date=Sat Dec 12 09:20:11 IST 2026|signature=" + signature + "</h5></body></head>";
    }

    /** Hands the page to the HTMLOUT bridge and returns the result 5 s later. */
    private Intent answer(String fCode, boolean signed) throws Exception {
        PayActivity activity = startNetBanking();
        Object bridge = bridgeOn(RETURN_PAGE);
        // processHTML only schedules the result: the activity keeps running until the main looper
        // is advanced five seconds.
        bridge.getClass().getMethod("processHTML", String.class).invoke(bridge, page(fCode, signed));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        // The result code is 1 whatever the status, so callers tell the cases apart by the status
        // extra and the f_code value.
        assertEquals(1, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static String fCodeOf(Intent result) {
        String[] keys = result.getStringArrayExtra("responseKeyArray");
        // Keys and values arrive as parallel arrays, so the value at the index of f_code is the
        // code as returned, which may differ from the one on the page.
        return result.getStringArrayExtra("responseValueArray")[Arrays.asList(keys).indexOf("f_code")];
    }

    @Test
    public void verifiedSuccessIsReturned() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so the test can check what the flow prints, and it is
        // restored in finally so that a failing answer does not leave it redirected.
        System.setOut(new PrintStream(log, true));
        Intent result;
        try {
            result = answer("success_00", true);
        } finally {
            System.setOut(out);
        }
        assertEquals("Transaction Successful!", result.getStringExtra("status"));
        assertEquals("success_00", fCodeOf(result));
        // The verify request sends merchant id, merchant transaction id, amount and the page's
        // date reduced to year, month and day.
        assertEquals("merchantid=197&merchanttxnid=TXN0001&amt=100.00&tdate=2026-12-12", verifierGot);
        assertFalse(log.toString().contains("merchanttxnid=")); // the verify request stays out of the log
    }

    @Test
    public void answerCases() throws Exception {
        verifierAnswer = "FAILURE";
        Intent result = answer("success_00", true);
        // A FAILURE reply turns a page that claims success into a failed result, with f_code
        // rewritten to F_05.
        assertEquals("Transaction Failed!", result.getStringExtra("status"));
        assertEquals("F_05", fCodeOf(result));

        verifierAnswer = "SUCCESS";
        verifierStatus = 500; // the verify call throws
        result = answer("success_00", true);
        assertEquals("Transaction Failed!", result.getStringExtra("status"));
        assertEquals("F_05", fCodeOf(result));
        verifierStatus = 200;

        // Pages signed with the wrong key end as signature mismatches with F_05 whatever their
        // code, and verifierGot staying null shows that the verify call is never made.
        for (String fCode : new String[]{"success_00", "F_05"}) {
            verifierGot = null;
            result = answer(fCode, false);
            assertEquals("Signature Mismatched!", result.getStringExtra("status"));
            assertEquals("F_05", fCodeOf(result));
            assertNull(verifierGot);
        }

        // A signed cancel code is reported as cancelled and keeps its own f_code.
        result = answer("C_06", true);
        assertEquals("Transaction Cancelled!", result.getStringExtra("status"));
        assertEquals("C_06", fCodeOf(result));
    }

    @Test
    public void finishActivityFromPageFinishesAtOnce() throws Exception {
        PayActivity activity = startNetBanking();
        Object bridge = bridgeOn("https://bank.example/netbanking/login");
        bridge.getClass().getMethod("processHTML", String.class).invoke(bridge, page("success_00", true));
        // The answer arrived on a page that is not the return page, so neither finishActivity nor
        // five seconds of waiting finishes the activity.
        bridge.getClass().getMethod("finishActivity").invoke(bridge);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.isFinishing());

        bridgeOn(RETURN_PAGE);
        // The same bridge object is used after the return page starts; this time finishActivity
        // finishes the activity at once, without the five-second wait, and still sets a status.
        bridge.getClass().getMethod("finishActivity").invoke(bridge);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("status"));
    }

    @Test
    public void pageClientsShowLoadingRunScriptAndReportErrors() {
        PayActivity activity = startNetBanking();
        WebView webView = activity.findViewById(R.id.wv_nb_screen);
        WebViewClient client = web.getWebViewClient();

        client.onPageStarted(webView, "https://uat.gateway.example/paynetz/epi/fts?", null);
        // Starting the gateway's post address shows the loading dialog; finishing the return page
        // hides it and loads a javascript: URL that passes the page to processHTML.
        assertTrue(LoadingDialog.progressDialog.isShowing());
        client.onPageFinished(webView, RETURN_PAGE);
        assertFalse(LoadingDialog.progressDialog.isShowing());
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));

        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The message carries the transport and a main-looper handler, as the WebView would send
        // it; the chrome client places a new WebView in the transport and returns true.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(web.getWebChromeClient().onCreateWindow(webView, false, true, message));
        assertNotNull(transport.getWebView());

        // A load error finishes the activity with result code 1 and uses the error description as
        // the status.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://uat.gateway.example/");
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(activity).getResultIntent().getStringExtra("status"));
    }

    @Test
    public void backAsksUnlessAnswerIsReadAndDestroyDismissesLoading() {
        PayActivity activity = startNetBanking();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While LoadingDialog.active is true, the back key is consumed and no dialog appears; once
        // it is false, the back key asks for confirmation.
        LoadingDialog.active = true;
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        LoadingDialog.active = false;
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to  cancel transaction?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the looper must run before the activity counts
        // as finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A page start shows the loading dialog again, so that destroying the activity can be seen
        // to dismiss it.
        web.getWebViewClient().onPageStarted(activity.findViewById(R.id.wv_nb_screen), "https://uat.gateway.example/", null);
        controller.destroy();
        assertFalse(LoadingDialog.progressDialog.isShowing());
    }
}
