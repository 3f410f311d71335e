/*
 * Runs a card or net-banking payment through a hosted gateway page shown in a WebView, then
 * finishes the host Activity with result code 1 and a "status" extra. A constructor stores the
 * transaction values, and showCardScreen either goes straight to launchPayment or first collects,
 * checks and encrypts card details. launchPayment builds a signed form POST and loads it.
 * PaymentWebViewClient records each page URL and injects script on "/param" pages that calls
 * ResponseJsBridge.processHTML, which parses the reply, checks its HMAC and may confirm success
 * with a verify endpoint. The outer public fields are the state that the UI handlers and the
 * bridge callbacks share.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.util.EncodingUtils;

public class AtomPayment {

    public EditText cardNameField;
    public EditText cardNumberField;
    public EditText cvvField;
    public Spinner expiryYearSpinner;
    public Spinner expiryMonthSpinner;
    
    /**
     * Request values copied from a constructor and sent unencoded in the POST body built by
     * launchPayment.
     */
    public String amount = "", txnId = "", txnDate = "", txnType = "", txnCurrency = "",
            loginId = "", password = "", txnScAmount = "",
            clientCode = "", productId = "", customerAccount = "", prefixData = "";
    /**
     * Filled by launchPayment: the payment type for net banking, or a pipe-joined card block, then
     * URL-encoded before it is sent.
     */
    public String mdd = "";
    public WebView webView;
    public Activity activity;

    /**
     * Written by the Pay button handler and, for cardNumber, also by CardNumberFormatter;
     * cardBrand and paymentType come from the second constructor.
     */
    public String cardNumber = "", cvv = "", expiryYear = "", expiryMonth = "", cardHolderName = "",paymentType="", cardBrand = "";
    /**
     * Base64 of the DES-encrypted card block; stays "" if encryption throws, and launchPayment
     * then sends it empty.
     */
    public String encryptedCard = "";

    public String bankId = "", discriminator = "";

    /**
     * Expiry year labels from buildYearList; spinner position i maps straight to years[i].
     */
    public String[] years;

    /**
     * Card-less setup: netBanking, paymentType, cardBrand and prefixData keep their "" defaults,
     * so showCardScreen opens the card form with no card-type label or brand image.
     */
    public AtomPayment(Activity context, String txnAmount, String txnNumber, String txnDate, String bankId,String discriminator,String merchantId, String txnScAmount, String loginId, String password, String productId,String txnCurrency, String clientCode, String customerAccount,
    		Boolean isLive,String returnUrl, String udf1, String udf2, String udf3, String udf4, String udf9, String merchantProd, String requestHashKey, String responseHashKey) {
        this.activity = context;
        this.txnScAmount = txnScAmount;
        this.loginId = loginId;
        this.password = password;
        this.productId = productId;
        this.txnCurrency = txnCurrency;
        this.clientCode = clientCode;
        this.customerAccount = customerAccount;
        this.amount = txnAmount;
        this.txnId = txnNumber;
        this.txnDate = txnDate;
        this.bankId = bankId;
        this.discriminator = discriminator;
        this.isLive = isLive;
        this.returnURL = returnUrl;
        this.udf1 = udf1;
        this.udf2 = udf2;
        this.udf3 = udf3;
        this.udf4 = udf4;
        this.udf9 = udf9;
        this.merchProd = merchantProd;
        this.requestHash = requestHashKey;
        this.responseHash = responseHashKey;
        // Built here so the year spinner and the Pay handler index the same array.
        this.years = buildYearList();
    }
    
    /**
     * Full setup. If netBanking equals "YES" in any case, showCardScreen skips the card form, and
     * launchPayment sends paymentType as the mdd value.
     */
    public AtomPayment(Activity context, String txnAmount, String txnNumber, String txnDate, String paymentType, String cardBrand, String merchantId,String txnScAmount, String loginId, String password, String productId,String txnCurrency, String clientCode, String customerAccount,String prefixdata,
    		Boolean isLive,String returnUrl, String udf1, String udf2, String udf3, String udf4, String udf9, String merchantProd, String netBanking, String requestHashKey, String responseHashKey) {
        this.activity = context;
        this.txnScAmount = txnScAmount;
        this.loginId = loginId;
        this.password = password;
        this.productId = productId;
        this.txnCurrency = txnCurrency;
        this.clientCode = clientCode;
        this.customerAccount = customerAccount;
        this.prefixData = prefixdata;
        this.amount = txnAmount;
        this.txnId = txnNumber;
        this.txnDate = txnDate;
        this.paymentType = paymentType;
        this.cardBrand = cardBrand;
        this.isLive = isLive;
        this.returnURL = returnUrl;
        this.udf1 = udf1;
        this.udf2 = udf2;
        this.udf3 = udf3;
        this.udf4 = udf4;
        this.udf9 = udf9;
        this.merchProd = merchantProd;
        this.netBanking = netBanking;
        this.requestHash = requestHashKey;
        this.responseHash = responseHashKey;
        this.years = buildYearList();
    }

    public void showCardScreen() {
            // equalsIgnoreCase is called on netBanking, so the field must be non-null when this
            // runs.
            if (this.netBanking.equalsIgnoreCase("YES")) {
            	launchPayment();
            } else {
                // Layouts, ids and drawables are looked up by name in the host app's package.
                // getIdentifier returns 0 for a missing name, and the view lookups that follow
                // then give null.
                activity.setContentView(activity.getResources().getIdentifier("layout_card_payment_screen", "layout", activity.getPackageName()));
                TextView payAmount = activity.findViewById(activity.getResources().getIdentifier("payAmount", "id", activity.getPackageName()));
                payAmount.setText(amount);

                ImageView paymentLogo = activity.findViewById(activity.getResources().getIdentifier("img_lib_atomlogo", "id", activity.getPackageName()));
                paymentLogo.setBackgroundResource(activity.getResources().getIdentifier("atomlogo", "drawable", activity.getPackageName()));
                ImageView img_cardType = activity.findViewById(activity.getResources().getIdentifier("img_cardType", "id", activity.getPackageName()));
                TextView tvCardDetailsLabel = activity.findViewById(activity.getResources().getIdentifier("tv_Card_Details_Label", "id", activity.getPackageName()));
                cardNameField = activity.findViewById(activity.getResources().getIdentifier("et_Card_Name", "id", activity.getPackageName()));
                cardNumberField = activity.findViewById(activity.getResources().getIdentifier("et_Card_No", "id", activity.getPackageName()));
                // Adds a space after every four digits as the user types, and for Maestro debit it
                // shows or hides the CVV and expiry inputs.
                cardNumberField.addTextChangedListener(new CardNumberFormatter());

                // No brand image is set for an empty, null or unlisted brand.
                if (cardBrand != null && !cardBrand.equalsIgnoreCase("") && cardBrand.equalsIgnoreCase("VISA")) {
                	img_cardType.setBackgroundResource(activity.getResources().getIdentifier("atom_lib_visa", "drawable", activity.getPackageName()));
                } else if (cardBrand != null && !cardBrand.equalsIgnoreCase("") && cardBrand.equalsIgnoreCase("MASTER")) {
                	img_cardType.setBackgroundResource(activity.getResources().getIdentifier("atom_lib_master", "drawable", activity.getPackageName()));
                } else if (cardBrand != null && !cardBrand.equalsIgnoreCase("") && cardBrand.equalsIgnoreCase("MAESTRO")) {
                    img_cardType.setBackgroundResource(activity.getResources().getIdentifier("atom_lib_maestro", "drawable", activity.getPackageName()));
                }

                cvvField = activity.findViewById(activity.getResources().getIdentifier("et_CVV", "id", activity.getPackageName()));
                expiryYearSpinner = activity.findViewById(activity.getResources().getIdentifier("sp_Exp_Year", "id", activity.getPackageName()));
                // Both spinners use ExpiryAdapter, which inflates custom_spinner itself for each
                // row.
                expiryYearSpinner.setAdapter(new ExpiryAdapter(activity, activity.getResources().getIdentifier("custom_spinner", "layout", activity.getPackageName()), years));

                expiryMonthSpinner = activity.findViewById(activity.getResources().getIdentifier("sp_Exp_Month", "id", activity.getPackageName()));
                expiryMonthSpinner.setAdapter(new ExpiryAdapter(activity, activity.getResources().getIdentifier("custom_spinner", "layout", activity.getPackageName()), months));

            // The length filter only caps CVV input: 4 characters for credit, 3 for debit. The
            // minimum of 3 is checked on Pay.
            if (paymentType.equalsIgnoreCase("CC")) {
            	tvCardDetailsLabel.setText("CREDIT CARD");
                cvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            } else if (paymentType.equalsIgnoreCase("DC")) {
            	tvCardDetailsLabel.setText("DEBIT CARD");
                cvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            }

                Button cardPaynow = activity.findViewById(activity.getResources().getIdentifier("btn_CardPayment_Now", "id", activity.getPackageName()));
                Button cardCancel = activity.findViewById(activity.getResources().getIdentifier("btn_CardPayment_Cancel", "id", activity.getPackageName()));

            cardPaynow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read before validation, since the chosen positions index years and
                        // months directly.
                        int yearNo = expiryYearSpinner.getSelectedItemPosition();
                        int monthNo = expiryMonthSpinner.getSelectedItemPosition();
                    cardHolderName = cardNameField.getText().toString();
                    cardNumber = cardNumberField.getText().toString();
                    // Strips the grouping spaces that CardNumberFormatter inserts, so the length
                    // and Luhn checks see digits only.
                    cardNumber = cardNumber.replaceAll(" ", "");
                        // CVV is hidden only for a 19-digit Maestro debit number. A fixed
                        // three-digit value is then used so the empty and length checks below
                        // pass.
                        if (cvvField.getVisibility() == View.VISIBLE)
                        	cvv = cvvField.getText().toString();
                        else
                        	cvv = "123";

                    expiryYear = years[yearNo];
                    expiryMonth = months[monthNo];

                        // Any empty holder name, number or CVV stops here with one message, before
                        // other checks run.
                        if (cardHolderName.equalsIgnoreCase("") || cardNumber.equalsIgnoreCase("") || cvv.equalsIgnoreCase("")) {
                            Toast.makeText(activity, "Please enter all details.", Toast.LENGTH_LONG).show();
                        } else {
                            // Counts digits after space removal, so "4111 1111 1111" (12 digits)
                            // is rejected.
                            if (cardNumber.length() < 13) {
                                Toast.makeText(activity, "Invalid Card Number.", Toast.LENGTH_LONG).show();
                            } else {
                                // Luhn check of the card number
                                boolean flag = false;
                                try {
                                    // One single-character string per position, parsed one at a
                                    // time in the loop below.
                                    String[] digits = new String[cardNumber.length()];
                                    int total = 0, total_sum = 0;

                                    for (int i = 0; i < cardNumber.length(); i++) {
                                        digits[i] = "" + cardNumber.charAt(i);
                                    }

                                    // Walks pairs from the right: digits[i] is added as is and
                                    // digits[i-1] is doubled. For "4111111111111111" the pairs
                                    // ending at 15, 13 … 3 add 2+1=3 each (21 total), and i=1 adds
                                    // 8+1=9. That gives 30, which is divisible by 10, so the
                                    // number passes.
                                    for (int i = digits.length - 1; i >= 0; i = i - 2) {
                                        if (i > 0) {
                                            int doubled = Integer.valueOf(digits[i - 1]) * 2;
                                            if (doubled <= 9) {
                                                total = doubled + Integer.valueOf(digits[i]);
                                            } else {
                                                // A doubled digit of 10 to 18 is replaced by the sum
                                                // of its two digits: 7*2=14 becomes 1+4=5.
                                                int tens = Integer.valueOf(("" + doubled).substring(0, 1));
                                                int unit = Integer.valueOf(("" + doubled).substring(1, ("" + doubled).length()));
                                                doubled = tens + unit;
                                                total = Integer.valueOf(digits[i]) + doubled;
                                            }
                                            total_sum = total_sum + total;
                                        } else {
                                            // Reached only for odd-length numbers, where the
                                            // leftmost digit has no partner and is added
                                            // undoubled.
                                            total = Integer.valueOf(digits[0]);
                                            total_sum = total_sum + total;
                                        }
                                    }

                                    if (total_sum % 10 == 0) {
                                        flag = true;
                                    }
                                } catch (Exception e) {
                                // A non-digit character makes Integer.valueOf throw, so the number
                                // counts as invalid.
                                flag = false;
                                    e.printStackTrace();
                                }

                                if (flag == false) {
                                    Toast.makeText(activity, "Please enter valid Card Number.", Toast.LENGTH_LONG).show();
                                } else {
                                	Calendar calendar = Calendar.getInstance();
                                	int currentYear = calendar.get(Calendar.YEAR);
                                	// Calendar.MONTH is zero-based, so one is added to compare
                                	// with the "01".."12" labels.
                                	int currentMonth = calendar.get(Calendar.MONTH);
                                	currentMonth = currentMonth + 1;
                                    System.out.println("DATE : " + currentYear + " : " + (currentMonth));
                                	// Maestro cards and any other payment type skip the expiry
                                	// check.
                                	if((paymentType.equalsIgnoreCase("DC") || paymentType.equalsIgnoreCase("CC")) && !cardBrand.equalsIgnoreCase("MAESTRO")){
                                		if(currentYear > Integer.parseInt(expiryYear)) {
                                    		Toast.makeText(activity, "Expiry year should be greater than current", Toast.LENGTH_LONG).show();
                                    		return;
                                    	} else if (currentYear == Integer.parseInt(expiryYear) && currentMonth > Integer.parseInt(expiryMonth) ) {
                                    		if(currentMonth != Integer.parseInt(expiryMonth))
                                    		Toast.makeText(activity, "Expiry month should be greater than current", Toast.LENGTH_LONG).show();
                                    		return;
                                    	}
                                	}
                                    // A CVV with fewer than 3 characters is rejected; the upper
                                    // bound comes from the length filter.
                                    if (cvv.length() < 3) {
                                        Toast.makeText(activity, "Please enter valid CVV", Toast.LENGTH_LONG).show();
                                    } else {
                                        System.out.println("SELECTED YEAR--->" + expiryYear);
                                        System.out.println("SELECTED MONTH--->" + expiryMonth);

                                        try {
                                            // Closes the soft keyboard before the WebView replaces
                                            // this layout.
                                            InputMethodManager inputManager = (InputMethodManager) activity
                                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                                            inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView()
                                                    .getWindowToken(), 0);

                                            // Plaintext layout is number|cvv|year|month, for
                                            // example "4111111111111111|123|<year>|07".
                                            String originalData = cardNumber + "|" + cvv + "|"
                                                    + expiryYear + "|" + expiryMonth;
                                            String key = "YOUR_DES_KEY";
                                            byte[] keyBytes = key.getBytes();
                                            // The key bytes come from the platform default charset
                                            // of the key string.
                                            SecretKeySpec sKeySpec = new SecretKeySpec(keyBytes, "DES");

                                            Cipher c = Cipher.getInstance("DES");
                                            c.init(Cipher.ENCRYPT_MODE, sKeySpec);
                                            byte[] bytesData = originalData.getBytes();
                                            byte[] encryptedData = c.doFinal(bytesData);
                                            encryptedCard = Base64.encode(encryptedData);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Runs even when encryption threw, sending whatever
                                        // encryptedCard holds.
                                        launchPayment();
                                    }
                                }
                            }
                        }
                    }
                });

                cardCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel reports the same result code 1 as every other exit, with a
                        // failure status text.
                        Intent intent = new Intent();
                        intent.putExtra("status", "Transaction Failed!");
                        activity.setResult(1, intent);
                        activity.finish();
                        activity.finishActivity(0);
                    }
                });
            }
    }

	{
		// built on every construction but never attached to a spinner
		new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
									   long arg3) {
				selectedCode = spinnerCodes[pos];
				selectedLabel = spinnerLabels[pos];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
	}

    /**
     * Chooses the gateway host for the payment and verify URLs. It is unboxed in launchPayment, so
     * a null here throws there and that catch block finishes the activity.
     */
    public Boolean isLive;
    /**
     * Set by launchPayment and read by processHTML for the success re-check, so it is only valid
     * after a launch.
     */
    public String verifyUrl;
    // The main frame's page, set as each page starts: only the return page may use the bridge.
    private volatile String pageUrl = "";
    /**
     * Sent as "ru" and used as the prefix that pageUrl must start with before either bridge method
     * acts.
     */
    public String returnURL = "";
    public String udf1 = "";
    public String udf2 = "";
    public String udf3 = "";
    public String udf4 = "";
    public String udf9 = "";
    /**
     * Shared result text: processHTML sets it, and the delayed runnable and finishActivity both
     * return it.
     */
    public String statusMsg = "";
    public String merchProd = "";
    public String netBanking = "";  

    public String[] spinnerCodes;
    public String[] spinnerLabels;
    public String selectedCode;
    public String selectedLabel;
    /**
     * Two-digit labels; position i holds month i+1, which matches the numeric comparison in the
     * expiry check.
     */
    public String[] months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
    
    /**
     * Parallel arrays set together at the end of processHTML. Both must be non-null before they
     * are added to the result intent.
     */
    public String[] responseKeys;
    public String[] responseValues;
    
    public String errorMessage = "";
    /**
     * HMAC keys: requestHash signs the outgoing POST and responseHash checks the reply signature.
     */
    public String requestHash = "";
    public String responseHash = "";
    
    public void launchPayment() {
        try {
            String txnType;
            
            // Net banking sends the raw payment type as mdd. The card path sends prefixData
            // followed by the encrypted card block, holder name, type and brand, joined with
            // "|name=" pairs.
            if(this.netBanking.equalsIgnoreCase("YES")) {        
                txnType = "NBFundTransfer"; 
                mdd = paymentType; 
            } else {
               txnType = "CCFundTransfer";
               mdd = prefixData+"|carddata="+encryptedCard+"|cardhname="+cardHolderName+"|cardtype="+paymentType+"|card="+cardBrand;
            }    
            
           // Signs loginId, password, txnType, productId, txnId, amount and txnCurrency joined
           // with no separators. mdd and the other fields are not covered.
           String signature  = computeHmac(requestHash, loginId, password, txnType, productId, txnId, amount, txnCurrency);

            String baseUrl = "";
            if(this.isLive) {
                baseUrl = "https://payment.atomtech.in/";
            } else {
                baseUrl = "https://paynetzuat.atomtech.in/";
            }
            
            // Only mdd is URL-encoded; it holds "|" and "=" and may hold Base64 "+" or "/".
            mdd = URLEncoder.encode(mdd,"UTF-8");            
            
            // Kept on the instance because processHTML runs later, from the bridge.
            if(this.isLive) {
                verifyUrl = "https://payment.atomtech.in/paynetz/vfts";
            } else {
                verifyUrl = "https://paynetzuat.atomtech.in/paynetz/vfts";
            }               
            
            // Fixed fields always appear in this order, with signature last among them.
            String postData = "login=" + loginId + "&pass=" + password
                    + "&ttype=" + txnType + "&prodid=" + productId
                    + "&amt=" + amount + "&txncurr=" + txnCurrency + "&txnscamt=" + txnScAmount + "&clientcode=" + clientCode
                    + "&txnid=" + txnId + "&date=" + txnDate + "&custacc=" + customerAccount
                    + "&ru=" + returnURL + "&mdd=" + mdd + "&signature=" + signature;
            
            // Each optional field is appended only when it is non-null and not empty. For example,
            // udf1="x" adds "&udf1=x" and an empty udf2 adds nothing.
            if(udf1 != null && !udf1.equalsIgnoreCase("")) {
                 postData += "&udf1=" + udf1;
            }
            
            if(udf2 != null && !udf2.equalsIgnoreCase("")) {
                 postData += "&udf2=" + udf2;
            }
            
            if(udf3 != null && !udf3.equalsIgnoreCase("")) {
                 postData += "&udf3=" + udf3;
            }

            if(udf4 != null && !udf4.equalsIgnoreCase("")) {
                 postData += "&udf4=" + udf4;
            }

            if(udf9 != null && !udf9.equalsIgnoreCase("")) {
                 postData += "&udf9=" + udf9;
            } 

            if(merchProd != null && !merchProd.equalsIgnoreCase("")) {
                 postData += "&mprod=" + merchProd;
            } 
            
            // Replaces the card form, or the caller's screen, with the WebView layout, so the card
            // views are gone from here on.
            activity.setContentView(activity.getResources().getIdentifier("nb_webview_screen", "layout", activity.getPackageName()));
            webView = activity.findViewById(activity.getResources().getIdentifier("wv_nb_screen", "id", activity.getPackageName()));
            webView.setWebViewClient(new PaymentWebViewClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.requestFocusFromTouch();
            webView.getSettings().setJavaScriptEnabled(true);          
            webView.getSettings().setDomStorageEnabled(true);  
            // Together with setSupportMultipleWindows, lets pages open windows, which
            // NewWindowChromeClient handles.
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().supportZoom();
            webView.getSettings().setSupportMultipleWindows(true);
            webView.setWebChromeClient(new NewWindowChromeClient());
            
            // The name "HTMLOUT" must match the window.HTMLOUT call injected in onPageFinished.
            webView.addJavascriptInterface(new ResponseJsBridge(this.activity), "HTMLOUT");
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            
             // Both branches post the same path and differ only in baseUrl.
             if(this.isLive) {                
                    webView.postUrl(baseUrl+"paynetz/epi/fts?",
                            EncodingUtils.getBytes(postData, "UTF-8"));
                    System.out.println("Load::"+ baseUrl+"paynetz/epi/fts?");
            } else {                
                    webView.postUrl(baseUrl+"paynetz/epi/fts?",
                            EncodingUtils.getBytes(postData, "UTF-8"));
                    System.out.println("Load::"+ baseUrl+"paynetz/epi/fts?");
            }

        } catch (Exception e) {               
           e.printStackTrace();
	   errorMessage = e.getMessage();
           Intent intent = new Intent();
            intent.putExtra("status", errorMessage);
            activity.setResult(1, intent);
            activity.finish();
            activity.finishActivity(0);
        }
    }
    
	/**
	 * HMAC-SHA512 of the concatenated values, as lower-case hex; null on failure.
	 */
	public static String computeHmac(String secret, String... key) {
		String result = null;

		// Values are joined with no delimiter, so ("ab","c") and ("a","bc") sign the same text; a
		// null element appends "null".
		StringBuilder sb = new StringBuilder();
		for (String input : key) {
			sb.append(input);
		}

		try {
			System.out
					.println("[getEncodedValueWithSha2]String to Encode, length ="
							+ sb.length());
			Mac mac = Mac.getInstance("HMACSHA512");

			String input = sb.toString();
			SecretKeySpec secretKey = new SecretKeySpec(
					secret.getBytes("UTF-8"), mac.getAlgorithm());
			mac.init(secretKey);
			byte[] digest = mac.doFinal(input.getBytes("UTF-8"));

			// Each of the 64 digest bytes becomes two hex characters, so the result has 128
			// characters.
			StringBuilder hexString = new StringBuilder(2 * digest.length);
			for (int i = 0; i < digest.length; i++) {
				// Masks to 0–255 so negative bytes do not print as "ffffffxx". Values below 16 get
				// a leading zero: 0x05 becomes "05".
				int b = digest[i] & 0xff;
				if (b < 0x10) {
					hexString.append('0');
				}
				hexString.append(Integer.toHexString(b));
			}
			result = hexString.toString();

		} catch (Exception e) {
			System.out.println("[getEncodedValueWithSha2]Unable to encocd value");
			e.printStackTrace();
		}
		return result;
	}
    
    /**
     * Returns 30 labels starting at the current year, so index 0 is this year and index 29 is 29
     * years later.
     */
    public final String[] buildYearList() {
		Calendar c = Calendar.getInstance();
		int startYear = c.get(Calendar.YEAR);

		int endYear = startYear + 30;
		String[] tempYear = new String[30];
		int tempCount = 0;
		while (startYear < endYear) {
			tempYear[tempCount++] = String.valueOf(startYear);
			startYear++;
		}
		return tempYear;
	}
      
    /**
     * Exposed to page script as HTMLOUT. Both of its script-callable methods do nothing unless the
     * current main-frame URL starts with returnURL.
     */
    public class ResponseJsBridge  {
        /**
         * Filled by processHTML; a repeated key keeps its last value, and entries stay from one
         * call to the next.
         */
        public final Map<String, String> responseParams = new HashMap<String, String>();
               
        public ResponseJsBridge(Context c) {
           
        }
        
        /**
         * Maps an English month abbreviation, including "July" and "Sept", to two digits. Any
         * other text gives "".
         */
        public String toMonthNumber(String month) 
        {
            System.out.println("Get Date Wise Month :" + month);
            String mon="";
            switch(month)
            {
                  case "Jan" :                       
                        mon = "01";
                        break;
                  case "Feb" :                        
                  	mon = "02";
                        break;
                  case "Mar" :                        
                  	mon = "03";
                        break;
                  case "Apr" :                        
                  	mon = "04";
                        break;
                  case "May" :                        
                  	mon = "05";
                        break;
                  case "Jun" :                        
                        mon = "06";
                        break;
                  case "Jul" :
                        mon = "07";
                        break;
                  case "July" :                            
                  	mon = "07";
                        break;
                  case "Aug" :
                  	mon = "08";                    
                        break;
                  case "Sept" :                        
                        mon = "09";
                        break;
                  case "Sep" :                        
                        mon = "09";
                        break;    
                  case "Oct" :                        
                  	mon = "10";
                        break;
                  case "Nov" :                        
                  	mon = "11";
                        break;
                  case "Dec" :                        
                  	mon = "12";
                        break;
            }
            return mon;
        }

        @JavascriptInterface
        public void processHTML(String html) {
            System.out.println("processHTML");
            if (!pageUrl.startsWith(returnURL)) {
                return;
            }
            // Newlines are removed so the reply between the first "|" and "</h5>" is taken as one
            // line.
            html=html.replace("\n", "");
            
            // Markup without "|" skips parsing but still schedules the delayed finish below, using
            // whatever status and arrays exist.
            if (html.contains("|")){  
                LoadingDialog.active = true;
                int startIndex = html.indexOf("|");
                int endIndex = html.indexOf("</h5>");
                
                // Takes the text after the first "|" up to the first "</h5>". For
                // "<h5>x|a=1|b=2</h5>" it gives "a=1|b=2".
                String responseText = html.substring(startIndex + 1, endIndex);
                System.out.println("Satrt Index :" + startIndex);
                System.out.println("End Index :" + endIndex);
                
                String[] params = responseText.split("\\|");
                String[] keysarray = new String[params.length];
                String[] valuesarray = new String[params.length];
                
                for (int i = 0; i < params.length; i++) {
                // The limit of 2 keeps any later "=" in the value: "k=a=b" gives key "k" and value
                // "a=b".
                String[] key_value=params[i].split("\\=", 2);
                    String responseKey = key_value[0];
                    String responseValue = "";
                    if(key_value.length > 1) {
                        responseValue = key_value[1];
                    }

                    responseParams.put(responseKey, responseValue);

                    // A part with no "=" becomes a key with an empty value.
                    if(key_value.length == 1) {
                        keysarray[i] = key_value[0];
                        valuesarray[i] = "";
                    } else if(key_value.length == 2) {
                        keysarray[i] = key_value[0];

                        // An f_code other than the three known codes leaves its valuesarray slot
                        // null.
                        if(keysarray[i].equalsIgnoreCase("f_code")) {
                            if(key_value[1].equalsIgnoreCase("success_00")) {
                                valuesarray[i] = key_value[1];
                                statusMsg = "Transaction Successful!";
                            } else if(key_value[1].equalsIgnoreCase("F_05")) {
                                valuesarray[i] = key_value[1];
                                statusMsg = "Transaction Failed!";
                            } else if(key_value[1].equalsIgnoreCase("C_06")) {
                                valuesarray[i] = key_value[1];
                                statusMsg = "Transaction Cancelled!";
                            }
                        } else {
                            valuesarray[i] = key_value[1];
                        }               
                    } 
                }
                              
                String mmp_txn = responseParams.get("mmp_txn");
                String mer_txn = responseParams.get("mer_txn");
                String f_code = responseParams.get("f_code");
                String prod = responseParams.get("prod");
                String discriminator = responseParams.get("discriminator");
                String amt = responseParams.get("amt");
                String bank_txn = responseParams.get("bank_txn");
                String receivedSignature = responseParams.get("signature");
                
                String merchantId = responseParams.get("merchant_id");                
                System.out.println("mmp_txn ::" +mmp_txn);
                System.out.println("mer_txn ::" +mer_txn);
                System.out.println("f_code ::" +f_code);
                System.out.println("prod ::" +prod);
                System.out.println("discriminator ::" +discriminator);
                System.out.println("amt ::" +amt);
                System.out.println("bank_txn ::" +bank_txn);
                System.out.println("signature ::" +receivedSignature);     
		System.out.println("merch_id ::" +merchantId);
                    
                // whitespace-separated date: month name at 1, day at 2, year at 5
                String dateResp = responseParams.get("date");
                String[] dtarray = dateResp.split("\\s");
                String yyyy = dtarray[5];
                String month = dtarray[1];
                String dd = dtarray[2];

                month = toMonthNumber(month);                
                // Only the month is normalised; the day is used as received.
                String finalDate = yyyy + "-" + month + "-" + dd;
                System.out.println("Final date ::" +finalDate);                
                
                String calculatedSignature = "";                
                String txnStatus = "";
                
                // Maps the reply code to the short status used in the signature: "Ok", "F", "C",
                // or "" for anything else.
                if(f_code != null && f_code.equalsIgnoreCase("success_00")) {
                    txnStatus = "Ok";
                } else if(f_code != null && f_code.equalsIgnoreCase("F_05")) {
                    txnStatus = "F";
                } else if(f_code != null && f_code.equalsIgnoreCase("C_06")) {
                    txnStatus = "C";
                }              
                
                // The fields are signed in this exact order with responseHash; any absent field is
                // hashed as the text "null".
                calculatedSignature = computeHmac(responseHash, mmp_txn, mer_txn, txnStatus, prod, discriminator, amt, bank_txn);                                                
                // Only an exact string match counts as a valid signature.
                int result = calculatedSignature.compareTo(receivedSignature);               
                System.out.println("Result :: " + result);
                                
                if(result == 0) {                  
                    System.out.println("Response Success");
                    if(f_code != null && f_code.equalsIgnoreCase("success_00")) {
                        statusMsg = "Transaction Successful!";
                        
                        // tdate uses the year-month-day value built above.
                        String input = "merchantid=" +merchantId +"&merchanttxnid=" +mer_txn+"&amt="+amt+"&tdate="+finalDate;
                        String httpresponse="";
                        boolean isSuccess=false;
                        try {
                            HttpPostClient httpClient = new HttpPostClient();
                            httpresponse = httpClient.postRequest(verifyUrl, input, mmp_txn);
                        }catch(Exception ex) {
                            System.out.println("Exception occurs while getting transaction status for merchant tnx id : "+mer_txn+" & atom txn ID : "+mmp_txn);
                            ex.printStackTrace();
                        }                    

                        // Success is confirmed only if the verify reply contains "SUCCESS". A
                        // thrown call leaves httpresponse "", which is treated as not confirmed.
                        if(httpresponse!=null && httpresponse.contains("SUCCESS"))
                            isSuccess=true;

                        System.out.println("After calling Verifier response is ::" +isSuccess);

                        if (!isSuccess) {
                            statusMsg = "Transaction Failed!";

                            // Downgrades the returned f_code to F_05, so the caller sees a failure
                            // code that matches the status text.
                            for (int i = 0; i < keysarray.length; i++) {
                                if (keysarray[i].equals("f_code")) {
                                    valuesarray[i] = "F_05";
                                }
                            }
                        }
                    } else if(f_code != null && f_code.equalsIgnoreCase("F_05")) {
                        statusMsg = "Transaction Failed!";
                    } else if(f_code != null && f_code.equalsIgnoreCase("C_06")) {
                        statusMsg = "Transaction Cancelled!";
                    } else{
                        System.out.println("F_code not found");
                    }
                } else {
                    // With a bad signature, a claimed success is reported as a failure. statusMsg
                    // becomes "Signature Mismatched!" once an f_code key is found.
                    if(f_code != null && (f_code.equalsIgnoreCase("F_05") || f_code.equalsIgnoreCase("success_00"))) {
                        statusMsg = "Transaction Failed!";

                        for(int i = 0; i < keysarray.length; i++) {
                            if(keysarray[i].equalsIgnoreCase("f_code")) {
                                 valuesarray[i] = "F_05";
                                 statusMsg = "Signature Mismatched!";
                            }                            
                        }
                    } else if(f_code != null && f_code.equalsIgnoreCase("C_06")) {
                        statusMsg = "Transaction Cancelled!";

                        for(int i = 0; i < keysarray.length; i++) {
                            if(keysarray[i].equalsIgnoreCase("f_code")) {
                                valuesarray[i] = "C_06";
                                statusMsg = "Transaction Cancelled!";
                            }
                        }
                    } else {
                        System.out.println("F_code not found");
                    }                    
                }
            
           // Published to the outer fields so the delayed runnable and finishActivity can attach
           // them.
           responseKeys = keysarray;
           responseValues = valuesarray;    
        }            
            
        // Runs five seconds after any accepted call, whether or not a reply was parsed, and
        // returns statusMsg with the arrays when both are set.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("status", statusMsg);
                
                if(responseKeys != null && responseValues != null) {
                    intent.putExtra("responseKeyArray", responseKeys);
                    intent.putExtra("responseValueArray", responseValues);
                }
                
                activity.setResult(1, intent);
                activity.finish();
                activity.finishActivity(0);
            }
        }, 5000); // 5 seconds
        }
        
        @JavascriptInterface
        public void finishActivity() {
            if (!pageUrl.startsWith(returnURL)) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("status", statusMsg);

            if(responseKeys != null && responseValues != null) {
                intent.putExtra("responseKeyArray", responseKeys);
                intent.putExtra("responseValueArray", responseValues);
            }

            activity.setResult(1, intent);
            activity.finish();
            activity.finishActivity(0);
        }
    }

    /**
     * True for null, blank, the text "NULL" in any case, or "%20", each compared after trimming.
     */
    public static boolean isBlank(String str) 
    {
            if(str==null)
                return true;
            else if(str.trim().length()==0)
                return true;
            else if(str.trim().equalsIgnoreCase("NULL"))
                return true;
            else if(str.trim().isEmpty())
                return true;
            else if(str.trim().equalsIgnoreCase("%20"))
                return true;	
            return false;
    }

    /**
     * Keeps all navigation in this WebView, records the current page, manages the shared progress
     * dialog and triggers response extraction.
     */
    public class PaymentWebViewClient extends WebViewClient {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in the same view and returns true so no outside app takes the URL.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Set first so the bridge's returnURL prefix check always refers to the page now
            // loading.
            pageUrl = url;
            // A new dialog is shown when none exists. An existing hidden one is shown again only
            // while the activity is not finishing.
            if(LoadingDialog.progressDialog == null) {
                LoadingDialog.showProgress(activity);
            } else if(!LoadingDialog.progressDialog.isShowing()) {
                if(!activity.isFinishing()) {
                    LoadingDialog.showProgress(activity);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if(LoadingDialog.progressDialog != null && LoadingDialog.progressDialog.isShowing()) {
                LoadingDialog.progressDialog.dismiss();
            }
            super.onPageFinished(webView, url);

            // Any page whose URL contains "/param" has its html element's innerHTML sent to
            // processHTML through HTMLOUT.
            if(url.indexOf("/param") != -1) {
                webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'"
                + "+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any reported load error ends the payment, with the error description as status.
            if(LoadingDialog.progressDialog != null && LoadingDialog.progressDialog.isShowing()) {
            LoadingDialog.progressDialog.dismiss();
            }

	    Intent intent = new Intent();
            intent.putExtra("status", description);
            activity.setResult(1, intent);
            activity.finish();
            activity.finishActivity(0);
        }
    }

     /**
      * Hands each window request a new, unattached WebView through the transport message.
      * Returning true tells the WebView that the window was created.
      */
     private class NewWindowChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
            final WebView newWebView = new WebView(activity);
            final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();           
            return true;
        }
    }
    
    /**
     * Groups card digits in fours as they are typed, for example "12345" becomes "1234 5". The
     * Editable changes re-run this watcher, and each change is designed to settle after one pass.
     */
    public class CardNumberFormatter implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Positions 5, 10, 15 and so on are space slots. A trailing space left there, as in
            // "1234 " after deleting the "5", is removed to give "1234".
            if (s.length() > 0 && (s.length() % 5) == 0) {
                final char c = s.charAt(s.length() - 1);
                if (' ' == c) {
                    s.delete(s.length() - 1, s.length());
                }
            }
            if (s.length() > 0 && (s.length() % 5) == 0) {
                char c = s.charAt(s.length() - 1);               
                // A digit landing in a space slot gets a space inserted before it, but only while
                // the text has at most four groups. So no space is added after a 20th digit.
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(' ')).length <= 4) {
                    s.insert(s.length() - 1, String.valueOf(' '));
                }
            }
            
            // Only Maestro debit reacts to length here; cardNumber is updated as a side effect as
            // the user types.
            if(paymentType != null && paymentType.equalsIgnoreCase("DC") && cardBrand != null && cardBrand.equalsIgnoreCase("MAESTRO")){
            		cardNumber = cardNumberField.getText().toString();
            		cardNumber = cardNumber.replaceAll(" ", "");
            		
                    	TextView tt_spMonth = activity.findViewById(activity.getResources().getIdentifier("tt_spMonth", "id", activity.getPackageName()));
                    	TextView tt_spYear = activity.findViewById(activity.getResources().getIdentifier("tt_spYear", "id", activity.getPackageName()));

                    // A 19-digit Maestro number hides the CVV and expiry inputs, and any other
                    // length shows them again. The Pay handler then uses the fixed CVV and skips
                    // the expiry check.
                    if(cardNumber.length() == 19) {
                            cvvField.setVisibility(View.GONE);
                            expiryMonthSpinner.setVisibility(View.GONE);
                            expiryYearSpinner.setVisibility(View.GONE);
                            tt_spMonth.setVisibility(View.GONE);
                            tt_spYear.setVisibility(View.GONE);		
                    } else {
                            cvvField.setVisibility(View.VISIBLE);
                            expiryMonthSpinner.setVisibility(View.VISIBLE);
                            expiryYearSpinner.setVisibility(View.VISIBLE);
                            tt_spMonth.setVisibility(View.VISIBLE);
                            tt_spYear.setVisibility(View.VISIBLE);
                    }
            }
        }
    }
    
     /**
      * Row views for both expiry spinners, each showing one label from the given array.
      */
     public class ExpiryAdapter extends ArrayAdapter<String> {

        public String[] spinnerArray;

        public ExpiryAdapter(Context ctx, int txtViewResourceId, String[] objects) {
            super(ctx, txtViewResourceId, objects);
            // Kept so getCustomView can index the labels by position.
            spinnerArray = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            return getCustomView(pos, parent);
        }

        public View getCustomView(int position, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflates a new row for every call and ignores convertView, so each visible row and
            // drop-down item is a new view.
            View mySpinner = inflater.inflate(activity.getResources().getIdentifier("custom_spinner", "layout", activity.getPackageName()), parent, false);
            TextView main_text = mySpinner.findViewById(activity.getResources().getIdentifier("spinner_textView", "id", activity.getPackageName()));
            main_text.setText(spinnerArray[position]);
            return mySpinner;
        }
    }
}
