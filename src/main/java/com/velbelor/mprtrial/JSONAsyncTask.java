/*
 * Runs an HTTP GET or POST on a background thread and delivers the response body to a subclass as
 * a JSONObject. doInBackground takes the URL, the method and an optional connect timeout, reads
 * the body of a 200 response into one string, and returns null for any other status or any error.
 * onPostExecute, on the UI thread, parses from the first opening brace and passes the object, or
 * null, to handleResult.
 */
package com.velbelor.mprtrial;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Called exactly once per run on the UI thread; json is null after a network failure, a
     * non-200 status, an empty body or a parse error.
     */
    public abstract void handleResult(JSONObject json);

    @Override
    protected String doInBackground(String... arg) {
        String result = "";
        String serverUrl = "";
        String requestType = "";
        int connectionTimeout = 10000;
        HttpGet httpGetRequest = null;
        HttpPost httpPostRequest = null;
        HttpClient httpClient = null;

        // arg[0] is the URL and arg[1] the method; both must be passed because they are read
        // outside any try. arg[2] is the connect timeout in milliseconds, and a missing or
        // non-numeric value falls back to 10000.
        serverUrl = arg[0];
        requestType = arg[1];
        try {
            connectionTimeout = Integer.valueOf(arg[2]);
        } catch (Exception e) {
            connectionTimeout = 10000; // 10 seconds default timeout
            Log.w("com.velbelor.mprtrial:WARNING in JSONAsyncTask onPostExecute", "connectionTimeout set to default value: " + connectionTimeout);// not considered critical error
        }

        try {
            // Any method other than "get", in any letter case, is sent as a POST with no body.
            if (requestType.toLowerCase(Locale.US).equals("get")) {
                httpGetRequest = new HttpGet(serverUrl);
            } else {
                httpPostRequest = new HttpPost(serverUrl);
            }

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
            // The read timeout is fixed at 10 seconds whatever connect timeout was passed.
            HttpConnectionParams.setSoTimeout(params, 10000); // 10 seconds socket timeout
            // A new client is built for every run, and its connection manager is shut down in the
            // finally block.
            httpClient = new DefaultHttpClient(params);
            HttpResponse response = null;

            if (requestType.toLowerCase(Locale.US).equals("get")) {
                response = httpClient.execute(httpGetRequest);
            } else {
                response = httpClient.execute(httpPostRequest);
            }
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line = "";
                while ((line = rd.readLine()) != null) {
                    // readLine drops line breaks, so the lines are joined without them.
                    result = result + line;
                }
                rd.close();
            } else {
                result = null;
                // The body of a non-200 response is consumed so the connection is released before
                // shutdown.
                if (response.getEntity() != null) response.getEntity().consumeContent();
            }
        } catch (UnknownHostException uhe) {
            // Every failure path sets result to null, which onPostExecute passes on as a null
            // json.
            Log.w("com.velbelor.mprtrial:WARNING in JSONAsyncTask onPostExecute", "UnknownHostException - no internet connection may be present");
            result = null;
        } catch (ConnectTimeoutException cte) {
            Log.w("com.velbelor.mprtrial:WARNING in JSONAsyncTask onPostExecute", "ConnectTimeoutException - no internet connection may be present");
            result = null;
        } catch (ClientProtocolException cpe) {
            result = null;
            cpe.printStackTrace();
        } catch (IOException ioe) {
            result = null;
            ioe.printStackTrace();
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        } finally {
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        JSONObject json = null;
        
        try {
            if (result == null) {
                json = null;
            } else {
                if (result.trim().length() > 0) {
                    int jsonStartPos = result.indexOf("{");
                    // Skips any text before the first brace. With no brace, indexOf gives -1,
                    // substring throws, and the general catch below sets json to null.
                    String jsonStr = result.substring(jsonStartPos);
                    json = new JSONObject(jsonStr);
                } else {
                    json = null;
                    Log.w("com.velbelor.mprtrial:WARNING in JSONAsyncTask onPostExecute", "Result is a null string");
                }
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
            json = null;
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in JSONAsyncTask onPostExecute", e.getMessage(), e);
            json = null;
        }
        handleResult(json);
    }
}
