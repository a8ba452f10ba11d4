/*
 * Sends a POST with no body to a URL and returns the status code plus the response text, or null
 * when any step fails. readStream drains the connection's input, and the finally block disconnects
 * only once the connection object has been fully configured.
 */
package com.netease.nrtc.util.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.TrustManager;

public final class HttpClient2
{
    public static final class HttpResponse2
    {

        /**
         * body is never null in a returned response, because readStream turns a null stream into
         * an empty string.
         */
        public int statusCode;
        public String body;

        public HttpResponse2()
        {
            super();
        }
    }

    static
    {
        // the manager is created but never installed
        (new TrustManager[1])[0] = new HttpsTrustManager();
    }

    public static HttpClient2.HttpResponse2 post(String s)
    {
        HttpURLConnection connection = null;
        HttpClient2.HttpResponse2 response = null;
        try
        {
            HttpURLConnection newConnection = (HttpURLConnection)(new URL(s)).openConnection();
            newConnection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
            newConnection.setRequestMethod("POST");
            // Three seconds to connect and three per read, so an unresponsive server ends in the
            // catch and a null result instead of blocking the caller.
            newConnection.setConnectTimeout(3000);
            newConnection.setReadTimeout(3000);
            newConnection.setUseCaches(false);
            newConnection.setDoInput(true);
            // only a fully set up connection gets disconnected
            connection = newConnection;
            int code = connection.getResponseCode();
            // For an error status, HttpURLConnection.getInputStream throws, so a 4xx or 5xx reply
            // also yields null rather than a response carrying that code.
            String body = readStream(connection.getInputStream());
            response = new HttpClient2.HttpResponse2();
            response.statusCode = code;
            response.body = body;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
            if(connection != null)
                connection.disconnect();
        }
        return response;
    }

    /**
     * Copies the stream to memory in 1024-byte chunks until read returns -1, then decodes it with
     * the platform default charset. Closing the buffered wrapper also closes the connection's
     * stream, even when a read fails.
     */
    private static String readStream(InputStream inputstream)
        throws IOException
    {
        if(inputstream == null)
            return "";
        BufferedInputStream buffered = null;
        try
        {
            buffered = new BufferedInputStream(inputstream);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int read;
            while((read = buffered.read(buffer)) >= 0)
                output.write(buffer, 0, read);
            return output.toString();
        }
        finally
        {
            if(buffered != null)
                buffered.close();
        }
    }
}
