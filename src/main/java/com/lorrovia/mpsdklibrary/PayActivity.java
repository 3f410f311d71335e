/*
 * Starts a payment from intent extras. onCreate copies the extras into fields with spaces encoded
 * as %20, then checks that the amount is positive with at most two decimals and that the date
 * parses, and shows an alert when a check fails. When both checks pass, launchPayment picks the
 * card flow if the discriminator contains CCDC and net banking otherwise, and runs each through
 * its own required-field validator first. The card flow hands off to AtomPayment's card screen.
 * The net banking flow builds a form body itself, signs it with AtomPayment.computeHmac and posts
 * it into a WebView. The validators read the fields rather than launchPayment's parameters, and
 * the static missingParamName carries the first missing name to the alert.
 */
package com.lorrovia.mpsdklibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.apache.http.util.EncodingUtils;

import unnamed.AtomPayment;
import unnamed.CloseActivityListener;
import unnamed.LoadingDialog;
import unnamed.NewWindowChromeClient;

public class PayActivity extends Activity {

	/**
	 * Static, so every instance shares it; it holds the name set by the last validator that found
	 * a gap and is not cleared when all fields are present.
	 */
	public static String missingParamName;

	/**
	 * Required extras become null when absent and optional ones become empty. The empty defaults
	 * here last only when the intent carries no extras at all, and then amount stays empty and no
	 * payment starts.
	 */
	public String merchantId = "", txnScAmount = "", loginId = "", password = "", prodId = "", txnCurrency = "",
			clientCode = "", customerAccount = "", channelId = "", amount = "", txnId = "", txnDate = "",
			cardType = "", cardAssociate = "", bankId = "", discriminator = "", paramUrl = "", signatureRequest = "",
			signatureResponse = "", mProd = "", surcharge = "", customerName = "",
              customerEmail = "", customerMobile = "", billingAddress = "", optionalUdf9 = "";

	/**
	 * Boxed, and null until the extras are read; onCreate always assigns it when extras exist.
	 */
	public Boolean isLive;
	public boolean missingParam;
	/**
	 * Three-state flags: empty means the check never ran, and "true" or "false" gives its outcome.
	 * The final branch in onCreate depends on telling empty apart from "false".
	 */
	public String amountValid = "", amountPositive = "", dateValid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();

        // Without extras this whole block is skipped, leaving every field empty and isLive null.
        if (getIntent().getExtras() != null) {
            // Reset on each launch; onKeyDown offers the cancel dialog only while this flag is
            // false.
            LoadingDialog.active = false;
            // Mandatory fields go through encodeSpacesOrNull so an absent extra stays null and the
            // validators can name it; the optional customer fields further down use
            // encodeSpacesOrEmpty instead.
            merchantId = encodeSpacesOrNull(intent.hasExtra("merchantId")?intent.getStringExtra("merchantId"):null);
            txnScAmount = encodeSpacesOrNull(intent.hasExtra("txnscamt")?intent.getStringExtra("txnscamt"):null);
            loginId = encodeSpacesOrNull(intent.hasExtra("loginid")?intent.getStringExtra("loginid"):null);
            password = encodeSpacesOrNull(intent.hasExtra("password")?intent.getStringExtra("password"):null);
            prodId = encodeSpacesOrNull(intent.hasExtra("prodid")?intent.getStringExtra("prodid"):null);
            txnCurrency = encodeSpacesOrNull(intent.hasExtra("txncurr")?intent.getStringExtra("txncurr"):null);
            clientCode = encodeSpacesOrNull(intent.hasExtra("clientcode")?intent.getStringExtra("clientcode"):null);
            customerAccount = encodeSpacesOrNull(intent.hasExtra("custacc")?intent.getStringExtra("custacc"):null);
            // The channel id starts the card flow's mdd.
            channelId = encodeSpacesOrNull(intent.hasExtra("channelid")?intent.getStringExtra("channelid"):null);
            amount = encodeSpacesOrNull(intent.hasExtra("amt")?intent.getStringExtra("amt"):null);
            txnId = encodeSpacesOrNull(intent.hasExtra("txnid")?intent.getStringExtra("txnid"):null);
            // A space in the date becomes %20 here, which is why the date pattern below writes the
            // separator as a literal %20.
            txnDate = encodeSpacesOrNull(intent.hasExtra("date")?intent.getStringExtra("date"):null);
            cardType = encodeSpacesOrNull(intent.hasExtra("cardtype")?intent.getStringExtra("cardtype"):null);
            cardAssociate = encodeSpacesOrNull(intent.hasExtra("cardAssociate")?intent.getStringExtra("cardAssociate"):null);
            bankId = encodeSpacesOrNull(intent.hasExtra("bankid")?intent.getStringExtra("bankid"):null);
            discriminator = encodeSpacesOrNull(intent.hasExtra("discriminator")?intent.getStringExtra("discriminator"):null);
            System.out.println("Discriminator  :: " + discriminator);
            surcharge = encodeSpacesOrNull(intent.hasExtra("surcharge")?intent.getStringExtra("surcharge"):null);
            signatureRequest = encodeSpacesOrNull(intent.hasExtra("signature_request")?intent.getStringExtra("signature_request"):null);
            signatureResponse = encodeSpacesOrNull(intent.hasExtra("signature_response")?intent.getStringExtra("signature_response"):null);
            customerName = encodeSpacesOrEmpty(intent.hasExtra("customerName")?intent.getStringExtra("customerName"):null);
            customerEmail = encodeSpacesOrEmpty(intent.hasExtra("customerEmailID")?intent.getStringExtra("customerEmailID"):null);
            customerMobile = encodeSpacesOrEmpty(intent.hasExtra("customerMobileNo")?intent.getStringExtra("customerMobileNo"):null);
            billingAddress = encodeSpacesOrEmpty(intent.hasExtra("billingAddress")?intent.getStringExtra("billingAddress"):null);
            optionalUdf9 = encodeSpacesOrEmpty(intent.hasExtra("optionalUdf9")?intent.getStringExtra("optionalUdf9"):null);
            mProd = encodeSpacesOrEmpty(intent.hasExtra("mprod")?intent.getStringExtra("mprod"):null);
            // isLive is read from the intent only when txnscamt was supplied; a request without
            // txnscamt runs against UAT whatever the isLive extra says.
            if(intent.hasExtra("txnscamt")){
                isLive = intent.getBooleanExtra("isLive",false);
            }else{
                isLive = false;
            }
            // paramUrl is always non-empty after this choice, so the "ru" check in the validators
            // passes whenever extras were present.
            if (isLive) {
                paramUrl = "https://payment.gateway.example/mobilesdk/param";
            } else {
                paramUrl = "https://uat.gateway.example/mobilesdk/param";
            }

        }

        // Zero written in any form ("0", "0.0", "0.00") and negative amounts are not positive.
        if (amount != null && amount.matches("-.*|[0.]+")) {
            amountPositive = "false";
        }

        // A failed sign check skips the decimal check entirely and leaves amountValid empty, so
        // the zero-amount alert is the one shown.
        if (!amountPositive.equals("false")) {
            // An absent or empty amount leaves amountValid empty, so launchPayment is not reached
            // and none of the alerts at the end of onCreate is shown.
            if (amount != null && !amount.isEmpty()) {
                System.out.println("inside Amount Validation ");
                // A whole amount such as "100" gets an empty fraction. "100.5" passes with a
                // fraction length of 1, and "100.505" fails with 3.
                String[] arr = (amount.contains(".") ? amount : amount + ".").split("\\.", -1);
                // arr[1] always exists because the split above uses limit -1, which keeps the
                // empty piece after a trailing dot; without it "100." would split to one element
                // and this index would throw.
                if (arr[1].length() <= 2) {
                    System.out.println("Amount length " + arr[1].length());
                    amountValid = "true";
                } else {
                    amountValid = "false";
                }
            }
        }

        if (txnDate != null && !txnDate.isEmpty()) {
            String dateToValidate = txnDate;
            // Letters are pattern fields while %, 2 and 0 are literals, so the pattern expects the
            // %20 that onCreate put in place of the space, as in dd/MM/yyyy%20HH:mm:ss.
            String dateFormat = "dd/MM/yyyy%20HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            // Strict parsing rejects out-of-range fields such as month 13 or hour 25 instead of
            // rolling them over into the next year or day.
            sdf.setLenient(false);
            try {
                //if not valid, it will throw ParseException
                sdf.parse(dateToValidate);
                System.out.println(dateToValidate + " is valid date format");
                dateValid = "true";
            } catch (ParseException e) {
                System.out.println(dateToValidate + " is Invalid Date format");
                dateValid = "false";
            } catch (java.text.ParseException e) {
                System.out.println(dateToValidate + " is Invalid Date format");
                dateValid = "false";
            }
        }

        // Both checks must have run and passed. Otherwise the alerts are tried in order
        // (non-positive amount, then too many decimals, then a bad date), so only the first
        // failure is reported. An empty date leaves dateValid empty and no branch runs.
        if (amountValid.equals("true") && dateValid.equals("true")){
            launchPayment(amount, txnId, txnDate, cardType, cardAssociate, discriminator,merchantId,txnScAmount,loginId,
                    password,prodId,txnCurrency,clientCode,customerAccount,channelId,paramUrl,customerName,customerEmail,
                    customerMobile,billingAddress,optionalUdf9,mProd,surcharge,signatureRequest,signatureResponse);
        } else if (!amountPositive.equals("") && amountPositive.equals("false")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Amount Should be greater than 0 ");
            // Not cancelable, so the back key cannot dismiss this alert and the user has to press
            // OK.
            alert.setCancelable(false);
            alert.setPositiveButton("OK", new CloseActivityListener(this));
            AlertDialog dialog = alert.create();
            dialog.show();
        } else if (!amountValid.equals("") && amountValid.equals("false")) {
            showInvalidAmount();
        } else if (!dateValid.equals("") && dateValid.equals("false")) {
            showInvalidDate();
        }

    }

    /**
     * Chooses the payment flow from the discriminator. The validators check the instance fields,
     * not these parameters, and the net banking constructor takes bankId from the field, so a
     * caller other than onCreate must set the fields first.
     */
    public void launchPayment(String amount, String txnId, String txnDate, String cardType, String cardAssociate, String discriminator, String merchantId, String txnScAmount, String loginId, String password, String prodId, String txnCurrency, String clientCode, String customerAccount, String channelId, String paramUrl, String customerName, String customerEmail, String customerMobile, String billingAddress, String optionalUdf9, String mProd, String surcharge, String signatureRequest, String signatureResponse) {
        // discriminator is null when the extra was absent; net banking's validator then reports it.
        if (discriminator != null && discriminator.contains("CCDC")) {
            System.out.println("Discriminator  :: " + discriminator);
            // Returns true when something is missing, and it also sets missingParamName, which is
            // why the name is read only after this call.
            if (validateCardFields()) {
                showMissingParam(missingParamName);
            } else {
                // The card constructor takes cardType and cardAssociate, channelId and
                // surcharge. The net banking one below takes bankId and discriminator instead, so
                // the argument order differs between the two.
                AtomPayment atomPayment = new AtomPayment(this, amount, txnId, txnDate, cardType, cardAssociate, merchantId, txnScAmount,
                        loginId, password, prodId, txnCurrency, clientCode, customerAccount, channelId,isLive,paramUrl,customerName,customerEmail,customerMobile,
                        billingAddress,optionalUdf9,mProd,surcharge,signatureRequest,signatureResponse);
                atomPayment.showCardScreen();
            }
        } else {
            // Net banking requires a discriminator but not a bankId, since a blank bankId is one
            // of the accepted body shapes below.
            if (validateNetBankingFields()) {
                showMissingParam(missingParamName);
            } else {
                AtomPayment atomPayment = new AtomPayment(this, amount, txnId, txnDate, bankId, discriminator, merchantId, txnScAmount,
                        loginId, password, prodId, txnCurrency, clientCode, customerAccount,isLive,paramUrl,customerName,customerEmail,customerMobile,
                        billingAddress,optionalUdf9,mProd,signatureRequest,signatureResponse);

                // Skips the whole request when the activity is already finishing, so no views are
                // inflated into an activity that is on its way out.
                if (!atomPayment.activity.isFinishing()) {
                    try {
                        {

                            System.out.println("Bankid :" + atomPayment.bankId);
                            System.out.println("discriminator ::" + atomPayment.discriminator);
                            // verifyUrl is set on the AtomPayment instance before the page loads
                            // and follows the same live or UAT choice as paramUrl.
                            if (atomPayment.isLive) {
                                atomPayment.verifyUrl = "https://payment.gateway.example/paynetz/vfts";
                            } else {
                                atomPayment.verifyUrl = "https://uat.gateway.example/paynetz/vfts";// UAT
                                // url
                            }

                            String postData;

                            System.out.println("isEmptyNull  ::" + AtomPayment.isBlank(atomPayment.bankId));
                            System.out.println("isEmptyNull  ::" + AtomPayment.isBlank(atomPayment.discriminator));


                            System.out.println("signature from app:" +
                                    !AtomPayment.isBlank(atomPayment.requestHash));
                            // The signature is computed from requestHash together with loginId,
                            // password, the fixed type NBFundTransfer, productId, txnId, amount
                            // and txnCurrency, in that order. These must be the same values the
                            // body sends; the date and bankid are not among its inputs.
                            String signature = AtomPayment.computeHmac(atomPayment.requestHash, atomPayment.loginId, atomPayment.password,
                                    "NBFundTransfer", atomPayment.productId, atomPayment.txnId, atomPayment.amount, atomPayment.txnCurrency);


                            // There are three body shapes. "All" sends no bankid and no mdd. A
                            // blank bankId sends mdd with the raw discriminator. Otherwise it sends
                            // bankid with mdd fixed to "NB".
                            if (!AtomPayment.isBlank(atomPayment.discriminator) && atomPayment.discriminator.equalsIgnoreCase("All")) {
                                // Reached for "All" in any letter case, because the test uses
                                // equalsIgnoreCase; isBlank is checked first, so a blank
                                // discriminator falls through to the next test.
                                System.out.println("With All Payment");

                                // Each value goes through formValue, which turns the %20 added in
                                // onCreate back into a space before form-encoding, so no value is
                                // encoded twice. ttype is written literally and must stay
                                // NBFundTransfer to match the signed type.
                                postData = "login=" + formValue(atomPayment.loginId) + "&pass="
                                        + formValue(atomPayment.password) + "&ttype=NBFundTransfer" + "&prodid="
                                        + formValue(atomPayment.productId) + "&amt=" + formValue(atomPayment.amount)
                                        + "&txncurr=" + formValue(atomPayment.txnCurrency) + "&txnscamt="
                                        + formValue(atomPayment.txnScAmount) + "&clientcode="
                                        + formValue(atomPayment.clientCode) + "&txnid="
                                        + formValue(atomPayment.txnId) + "&date="
                                        + formValue(atomPayment.txnDate) + "&custacc=" + formValue(atomPayment.customerAccount)
                                        + "&ru=" + formValue(atomPayment.returnURL) + "&signature=" + formValue(signature);

                            } else if (AtomPayment.isBlank(atomPayment.bankId)) {
                                // With a blank bankId the discriminator itself goes out as mdd;
                                // for example a discriminator of NB sends mdd=NB with no bankid.
                                System.out.println("With out Bank id");

                                postData = "login=" + formValue(atomPayment.loginId) + "&pass="
                                        + formValue(atomPayment.password) + "&ttype=NBFundTransfer" + "&prodid="
                                        + formValue(atomPayment.productId) + "&amt=" + formValue(atomPayment.amount)
                                        + "&txncurr=" + formValue(atomPayment.txnCurrency) + "&txnscamt="
                                        + formValue(atomPayment.txnScAmount) + "&clientcode="
                                        + formValue(atomPayment.clientCode) + "&txnid="
                                        + formValue(atomPayment.txnId) + "&date="
                                        + formValue(atomPayment.txnDate) + "&custacc=" + formValue(atomPayment.customerAccount)
                                        + "&ru=" + formValue(atomPayment.returnURL) + "&mdd=" + formValue(atomPayment.discriminator)
                                        + "&signature=" + formValue(signature);
                            } else {
                                // With a bankId the discriminator is not sent at all: mdd is the
                                // literal NB and the bank goes as bankid.
                                System.out.println("With bank id....");
                                postData = "login=" + formValue(atomPayment.loginId) + "&pass="
                                        + formValue(atomPayment.password) + "&ttype=NBFundTransfer" + "&prodid="
                                        + formValue(atomPayment.productId) + "&amt=" + formValue(atomPayment.amount)
                                        + "&txncurr=" + formValue(atomPayment.txnCurrency) + "&txnscamt="
                                        + formValue(atomPayment.txnScAmount) + "&clientcode="
                                        + formValue(atomPayment.clientCode) + "&txnid="
                                        + formValue(atomPayment.txnId) + "&date="
                                        + formValue(atomPayment.txnDate) + "&custacc=" + formValue(atomPayment.customerAccount)
                                        + "&ru=" + formValue(atomPayment.returnURL) + "&bankid="
                                        + formValue(atomPayment.bankId) + "&mdd=" + "NB"
                                        + "&signature=" + formValue(signature);


                            }


                            // Optional fields are appended only when non-null and non-empty,
                            // always in the order udf1 to udf4, then udf9, then mprod; an empty
                            // optional field is left out rather than sent as an empty pair.
                            if (atomPayment.udf1 != null && !atomPayment.udf1.equalsIgnoreCase("")) {
                                postData = postData + "&udf1=" + formValue(atomPayment.udf1);
                            }

                            if (atomPayment.udf2 != null && !atomPayment.udf2.equalsIgnoreCase("")) {
                                postData = postData + "&udf2=" + formValue(atomPayment.udf2);
                            }

                            if (atomPayment.udf3 != null && !atomPayment.udf3.equalsIgnoreCase("")) {
                                postData = postData + "&udf3=" + formValue(atomPayment.udf3);
                            }

                            if (atomPayment.udf4 != null && !atomPayment.udf4.equalsIgnoreCase("")) {
                                postData = postData + "&udf4=" + formValue(atomPayment.udf4);
                            }

                            if (atomPayment.udf9 != null && !atomPayment.udf9.equalsIgnoreCase("")) {
                                postData = postData + "&udf9=" + formValue(atomPayment.udf9);
                            }

                            if (atomPayment.merchProd != null && !atomPayment.merchProd.equalsIgnoreCase("")) {
                                postData = postData + "&mprod=" + formValue(atomPayment.merchProd);
                            }

                            // The layout and the view are looked up by name at run time, so
                            // nb_webview_screen and wv_nb_screen must exist in the app's
                            // resources. getIdentifier returns 0 for a missing name, and the
                            // failure that follows is caught below.
                            atomPayment.activity.setContentView(atomPayment.activity.getResources().getIdentifier("nb_webview_screen", "layout", atomPayment.activity.getPackageName()));
                            atomPayment.webView = atomPayment.activity.findViewById(atomPayment.activity.getResources().getIdentifier("wv_nb_screen", "id", atomPayment.activity.getPackageName()));
                            atomPayment.webView.setWebViewClient(atomPayment.new PaymentWebViewClient());
                            atomPayment.webView.getSettings().setLoadsImagesAutomatically(true);
                            atomPayment.webView.requestFocusFromTouch();
                            atomPayment.webView.getSettings().setJavaScriptEnabled(true);
                            atomPayment.webView.getSettings().setDomStorageEnabled(true);
                            atomPayment.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                            atomPayment.webView.getSettings().supportZoom();
                            // With multiple-window support on, a page that opens a new window goes
                            // to the chrome client's onCreateWindow, which here is
                            // NewWindowChromeClient.
                            atomPayment.webView.getSettings().setSupportMultipleWindows(true);
                            atomPayment.webView.setWebChromeClient(new NewWindowChromeClient(atomPayment));

                            // Pages reach this bridge as window.HTMLOUT, and it acts only for the
                            // return page. JavaScript must stay enabled for it to work.
                            atomPayment.webView.addJavascriptInterface(atomPayment.new ResponseJsBridge(atomPayment.activity), "HTMLOUT");
                            atomPayment.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                            // postUrl sends the bytes as a form POST body; the endpoint follows
                            // isLive, the same choice made for paramUrl and verifyUrl.
                            if (atomPayment.isLive) {
                                atomPayment.webView.postUrl("https://payment.gateway.example/" + "paynetz/epi/fts?", EncodingUtils.getBytes(postData, "UTF-8"));
                                System.out.println("Load::" + "https://payment.gateway.example/" + "paynetz/epi/fts?");
                            } else {
                                atomPayment.webView.postUrl("https://uat.gateway.example/" + "paynetz/epi/fts?", EncodingUtils.getBytes(postData, "UTF-8"));
                                System.out.println("Load::" + "https://uat.gateway.example/" + "paynetz/epi/fts?");

                            }
                        }


                    } catch (Exception ex) {
                        // Any failure while building the body or loading the page, including
                        // encoding errors from formValue and missing resources, ends the activity
                        // with result code 1 and the exception message under the status extra.
                        ex.printStackTrace();
                        atomPayment.errorMessage = ex.getMessage();
                        Intent data = new Intent();
                        data.putExtra("status", atomPayment.errorMessage);
                        atomPayment.activity.setResult(1, data);
                        atomPayment.activity.finish();
                        // Finishes any activity this one started with request code 0.
                        atomPayment.activity.finishActivity(0);
                    }
                }
            }
        }
    }

	/**
	 * The back key is always consumed. It asks for confirmation only while LoadingDialog.active is
	 * false; otherwise the press is dropped and the screen stays as it is.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!LoadingDialog.active) {
				confirmCancel();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Dismisses the shared progress dialog before the activity goes away, since a dialog still
		// showing on a destroyed activity leaks its window. Errors are swallowed so
		// super.onDestroy always runs.
		try {
			if (LoadingDialog.progressDialog != null) {
				if (LoadingDialog.progressDialog.isShowing()) {
					LoadingDialog.progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Yes finishes without calling setResult, so the caller sees the default RESULT_CANCELED. The
	 * dialog is cancelable, so Back or a tap outside acts like No.
	 */
	public void confirmCancel() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Are you sure you want to  cancel transaction?");
		alert.setCancelable(true);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();

			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = alert.create();
		dialog.show();
	}

	/**
	 * Used for mandatory extras: null passes through so the validators can name the missing field.
	 * replaceAll takes a regex, but a single space has no special meaning in one, so every space
	 * becomes %20 ("A B" becomes "A%20B"); tabs and other whitespace are left as they are.
	 */
	public String encodeSpacesOrNull(String field) {

		return field != null ? field.replaceAll(" ", "%20") : null;

	}

    /**
     * Used for optional extras, where absent means empty, so the later concatenation and isBlank
     * checks never meet null.
     */
    public String encodeSpacesOrEmpty(String field) {

        return field != null ? field.replaceAll(" ", "%20") : "";

    }

    /**
     * The checked exception comes from URLEncoder's signature; UTF-8 is a charset every Java
     * platform must support, so the encode call itself does not throw it.
     */
    private static String formValue(String value) throws UnsupportedEncodingException {
        if (value == null) {
            return null;
        }
        // Only the %20 that encodeSpacesOr* puts in is turned back into a space before encoding, so
        // "a b" goes as "a+b" and a raw "+" or "%" reaches the gateway unchanged.
        return URLEncoder.encode(value.replace("%20", " "), "UTF-8");
    }

    /**
     * Checks the net banking fields in a fixed order and stops at the first gap, so only one name
     * is reported: with both loginid and prodid missing it names loginid. Returns true when
     * something is missing and resets missingParam to false otherwise.
     */
    public boolean validateNetBankingFields() {
        if (merchantId==null || merchantId.isEmpty()) {
            missingParam = true;
            missingParamName = "MerchantId";
        } else if(txnScAmount==null || txnScAmount.isEmpty()) {
            missingParam = true;
            missingParamName = "txnscamt";
        }else if(loginId==null || loginId.isEmpty()) {
            missingParam = true;
            missingParamName = "loginid";
        }else if(password==null || password.isEmpty()) {
            missingParam = true;
            missingParamName = "password";
        }else if(prodId==null || prodId.isEmpty()) {
            missingParam = true;
            missingParamName = "prodid";
        }else if(txnCurrency==null || txnCurrency.isEmpty()) {
            missingParam = true;
            missingParamName = "txncurr";
        }else if(clientCode==null || clientCode.isEmpty()) {
            missingParam = true;
            missingParamName = "clientcode";
        }else if(customerAccount==null || customerAccount.isEmpty()) {
            missingParam = true;
            missingParamName = "custacc";
        }else if(amount==null || amount.isEmpty()) {
            missingParam = true;
            missingParamName = "amt";
        }else if(txnId==null || txnId.isEmpty()) {
            missingParam = true;
            missingParamName = "txnid";
        }else if(txnDate==null || txnDate.isEmpty()) {
            missingParam = true;
            missingParamName = "date";
        }else if(discriminator==null || discriminator.isEmpty()) {
            missingParam = true;
            missingParamName = "discriminator";
        }else if(signatureRequest==null || signatureRequest.isEmpty()) {
            missingParam = true;
            missingParamName = "signature_request";
        }else if(signatureResponse==null || signatureResponse.isEmpty()) {
            missingParam = true;
            missingParamName = "signature_response";
        }else if(paramUrl==null || paramUrl.isEmpty()) {
            missingParam = true;
            missingParamName = "ru";
        }else {
            missingParam = false;
        }
        return missingParam;
    }

    /**
     * Same checks in the same order as validateNetBankingFields, minus discriminator, which
     * launchPayment has already tested for CCDC, plus channelid, cardtype, cardAssociate and
     * surcharge at the end. Neither validator checks bankId.
     */
    public boolean validateCardFields() {
        if (merchantId==null || merchantId.isEmpty()) {
            missingParam = true;
            missingParamName = "MerchantId";
        } else if(txnScAmount==null || txnScAmount.isEmpty()) {
            missingParam = true;
            missingParamName = "txnscamt";
        }else if(loginId==null || loginId.isEmpty()) {
            missingParam = true;
            missingParamName = "loginid";
        }else if(password==null || password.isEmpty()) {
            missingParam = true;
            missingParamName = "password";
        }else if(prodId==null || prodId.isEmpty()) {
            missingParam = true;
            missingParamName = "prodid";
        }else if(txnCurrency==null || txnCurrency.isEmpty()) {
            missingParam = true;
            missingParamName = "txncurr";
        }else if(clientCode==null || clientCode.isEmpty()) {
            missingParam = true;
            missingParamName = "clientcode";
        }else if(customerAccount==null || customerAccount.isEmpty()) {
            missingParam = true;
            missingParamName = "custacc";
        }else if(amount==null || amount.isEmpty()) {
            missingParam = true;
            missingParamName = "amt";
        }else if(txnId==null || txnId.isEmpty()) {
            missingParam = true;
            missingParamName = "txnid";
        }else if(txnDate==null || txnDate.isEmpty()) {
            missingParam = true;
            missingParamName = "date";
        }else if(signatureRequest==null || signatureRequest.isEmpty()) {
            missingParam = true;
            missingParamName = "signature_request";
        }else if(signatureResponse==null || signatureResponse.isEmpty()) {
            missingParam = true;
            missingParamName = "signature_response";
        }else if(paramUrl==null || paramUrl.isEmpty()) {
            missingParam = true;
            missingParamName = "ru";
        }else if(channelId==null || channelId.isEmpty()) {
            missingParam = true;
            missingParamName = "channelid";
        }else if(cardType==null || cardType.isEmpty()) {
            missingParam = true;
            missingParamName = "cardtype";
        }else if(cardAssociate==null || cardAssociate.isEmpty()) {
            missingParam = true;
            missingParamName = "cardAssociate";
        }else if(surcharge==null || surcharge.isEmpty()) {
            missingParam = true;
            missingParamName = "surcharge";
        }else {
            missingParam = false;
        }
        return missingParam;
    }
	/**
	 * The alert is cancelable, so Back or a tap outside closes only the dialog and leaves the
	 * activity open; only OK calls finish. The two alerts below behave the same way.
	 */
	public void showMissingParam(String particular) {

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setMessage("Missing Mandatory Parameter "+particular);
        alert.setCancelable(true);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();

                    }
                });
        android.app.AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Shown when the fraction has more than two digits, for example 10.125, whose fraction length
     * is 3.
     */
    public void showInvalidAmount() {

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setMessage("Please enter valid amount i.e. only upto 2 decimal places ");
        alert.setCancelable(true);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();

                    }
                });
        android.app.AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Shown when the date fails strict parsing against dd/MM/yyyy followed by %20 and HH:mm:ss.
     */
    public void showInvalidDate() {

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setMessage("Please enter valid date format");
        alert.setCancelable(true);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();

                    }
                });
        android.app.AlertDialog dialog = alert.create();
        dialog.show();
    }

}
