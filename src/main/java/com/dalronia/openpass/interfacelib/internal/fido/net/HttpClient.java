/*
 * Posts a JSON string to a URL and returns the response body as a string, or null when the request
 * fails. postJson uses a plain HttpURLConnection, reads either the normal or the error stream
 * depending on the status, and decodes the body in 4096-byte chunks. postJsonSecure opens an HTTPS
 * connection through TlsSocketFactory with 3-second timeouts. It runs in three stages, connect,
 * send and receive, and each stage catches its own exceptions and logs them under the class tag.
 */
package com.dalronia.openpass.interfacelib.internal.fido.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {
    private final String logTag = "[MyPass]HttpConnect";

    public HttpClient() {
    }

    public String postJson(String url, String data) {
        HttpURLConnection connection;
        String line;
        InputStream inputStream = null;
        StringBuilder serverData = new StringBuilder();
        byte[] temp = new byte[4096];
        int inputLength;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.connect();

            // The body must be fully written and closed before the response code is read below.
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            writer.write(data);
            writer.flush();
            writer.close();

            // Any status other than 200 reads the error stream instead, so the returned text may
            // be an error body; callers get no status code to tell the two apart.
            if(connection.getResponseCode() != 200){
                inputStream = connection.getErrorStream();
            }
            else{
                inputStream = connection.getInputStream();
            }
            // getErrorStream returns null when the server sent no error body, and this method then
            // returns null rather than an empty string.
            if (inputStream == null) {
                return null;
            }

            // Reads until end of stream and appends each chunk decoded as UTF-8; an empty body
            // yields an empty string rather than null.
            while((inputLength = inputStream.read(temp)) != -1){
                line = new String(temp, 0, inputLength, "UTF-8");
                serverData.append(line);
            }

            inputStream.close();

            return serverData.toString();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (ProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Unlike postJson, this reads only the normal input stream, so a status of 400 or above makes
     * getInputStream throw in the receive stage, and the method then returns null.
     */
    public String postJsonSecure(String url, String jsonString, InputStream certificate) {

        URL requestUrl;
        HttpsURLConnection urlConn;

        OutputStreamWriter outSteam = null;
        BufferedWriter writer = null;

        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        String result = null;

        try {
            requestUrl = new URL(url);
            urlConn = (HttpsURLConnection) requestUrl.openConnection();
            urlConn.setSSLSocketFactory(new TlsSocketFactory());
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            // Connect and read each time out after 3000 ms; a connect timeout surfaces in the send
            // stage, where the stream is first opened, and a read timeout surfaces in the receive
            // stage.
            urlConn.setConnectTimeout(3000);
            urlConn.setReadTimeout(3000);
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

        }
        catch (Exception eShost) {

            Log.e(logTag, "Exception occurred(connection): " + eShost.toString());
            eShost.printStackTrace();
            return null;

        }

        try {
            // 1. send request
            outSteam = new OutputStreamWriter(urlConn.getOutputStream());
            writer = new BufferedWriter(outSteam);
            writer.write(jsonString);
            writer.flush();

        }
        catch (Exception eShost) {

            Log.e(logTag, "Exception occurred(send): " + eShost.toString());
            eShost.printStackTrace();
            return null;

        }
        finally {
            // Runs after both a successful send and the early return, so the writers are closed
            // either way.
            try {
                if (writer != null) writer.close();
                if (outSteam != null) outSteam.close();

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }



        try {
            // 2. recv response
            inputReader = new InputStreamReader(urlConn.getInputStream());
            reader = new BufferedReader(inputReader);
            StringBuffer strBuffer = new StringBuffer();
            String inputStr;
            // readLine strips line terminators, so every line, including the last, is followed by
            // a carriage return; for example, a body of "a\nb" comes back as "a\rb\r".
            while ((inputStr = reader.readLine()) != null) {

                strBuffer.append(inputStr);
                strBuffer.append("\r");

            }

            result = strBuffer.toString();

        }
        catch (Exception eShost) {

            // A receive failure is logged but not rethrown; result then stays null, because it is
            // assigned only after the whole body has been read.
            Log.e(logTag, "Exception occurred(recv): " + eShost.toString());
            eShost.printStackTrace();

        }
        finally {

            try {
                if (reader != null) reader.close();
                if (inputReader != null) inputReader.close();

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

}
