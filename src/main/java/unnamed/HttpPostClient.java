/*
 * Sends one form-encoded POST request and returns the response body as one trimmed string. The
 * body is written and its stream closed before the response is read. The connection is
 * disconnected after reading, whether or not reading succeeds.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostClient {
    /**
     * The body is sent exactly as given, so requestparam must already be form-url-encoded. The
     * URL and response are written to stdout along with txnId; the request body is not.
     */
    public String postRequest(String urlString, String requestparam, String txnId) throws IOException {
        System.out.println("urlStrings :" + urlString
                + " :: for ATOM txn ID : " + txnId);

        URL url = new URL(urlString);

        HttpURLConnection conn;
        DataOutputStream dos;
        // Both branches configure the connection the same way; only a URL starting with "https" is
        // cast to HttpsURLConnection.
        if (urlString.startsWith("https")) {
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Getting the output stream opens the connection, so every request property must be
            // set before this call.
            dos = new DataOutputStream(conn.getOutputStream());
        } else {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            dos = new DataOutputStream(conn.getOutputStream());
        }

        try {
            dos.writeBytes(requestparam);

            dos.flush();
        } finally {
            // Closing in finally releases the stream even when writing throws.
            dos.close();
        }

        String response = "";
        String inputLine;
        // readLine strips line terminators, so a multi-line response is joined with no separator.
        // getInputStream throws IOException for error status codes.
        try (BufferedReader d = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
            while ((inputLine = d.readLine()) != null) {
                response = response + inputLine;
            }
        } finally {
            conn.disconnect();
        }

        System.out.println("Response : "
                + response
                + " :: for ATOM txn ID : "
                + txnId);

        // Trimming removes whitespace left at either end of the joined lines.
        return response.trim();
    }
}
