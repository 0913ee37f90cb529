package com.raldatix.control;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's HTTP calls. Every method blocks, so callers run it on a worker thread, and returns
 * the reply body as UTF-8 text. A failed connection or an error status throws IOException.
 */
public class HttpUtile {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * POSTs the JSON text as the request body. The server answers with a JSON object.
     */
    public static String getHtmlByPost(String url, String json) throws IOException {
        return post(url, "application/json; charset=UTF-8", json, null);
    }

    /**
     * Same request as getHtmlByPost; the code calls the same endpoints through both.
     */
    public static String sendJsonContent(String url, String json) throws IOException {
        return getHtmlByPost(url, json);
    }

    public static String getJsonContent(String url) throws IOException {
        return get(url);
    }

    /**
     * GETs a Graph API address, for example a user's picture with redirect=false.
     */
    public static String getfb(String url) throws IOException {
        return get(url);
    }

    /**
     * Uploads a base64 image to the image host as the form field "image", with the key as the
     * client id. Returns the host's JSON reply, whose "data" object holds the new "link".
     */
    public static String image(String url, String key, String data) throws IOException {
        String form = "image=" + URLEncoder.encode(data, "UTF-8");
        return post(url, "application/x-www-form-urlencoded; charset=UTF-8", form, "Client-ID " + key);
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("GET");
        return read(conn);
    }

    private static String post(String url, String contentType, String body, String authorization)
            throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        if (authorization != null)
            conn.setRequestProperty("Authorization", authorization);
        OutputStream os = conn.getOutputStream();
        os.write(body.getBytes("UTF-8"));
        os.close();
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setDoInput(true);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            is = conn.getInputStream();
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } finally {
            if (is != null)
                is.close();
            conn.disconnect();
        }
        return new String(baos.toByteArray(), "UTF-8");
    }

}
