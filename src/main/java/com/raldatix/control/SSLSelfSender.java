/*
 * Fetches the body of an HTTPS URL as a string, using an SSL context whose keystore holds only the
 * certificate read from the app asset cert.crt. send calls prepareSelfSign first, which rebuilds
 * the keystore field and returns the context. send then opens the connection with that context's
 * socket factory, reads the whole response and returns it decoded and trimmed. Each handled
 * failure is printed and becomes a null result.
 */
package com.raldatix.control;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLSelfSender {

    /**
     * Shared by both methods: prepareSelfSign replaces it on each call and send checks it
     * afterwards.
     */
    KeyStore trustStore = null;

    /**
     * Returns null if the context cannot be built, the URL is malformed, or an IOException occurs.
     * The URL must be https, because the connection is cast to HttpsURLConnection and a
     * ClassCastException from that cast is not caught here.
     */
    public String send(Context cont, String url) {

        SSLContext sslContext = prepareSelfSign(cont);
        if (trustStore == null || sslContext == null) return null;

        URL myUrl = null;
        try {
            myUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (myUrl == null) return null;

        try {
            HttpsURLConnection urlConnection = (HttpsURLConnection) myUrl.openConnection();

            // Must be set before getInputStream, which opens the connection and performs the
            // handshake.
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            InputStream is = urlConnection.getInputStream();

            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int len = 0;
                // Reads in 256-byte chunks until read returns -1; the finally block closes the
                // stream even if a read fails.
                byte[] buffer = new byte[256];

                try {
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                } finally {
                    is.close();
                }
                baos.close();

                // Decoded as UTF-8 and trimmed, so leading and trailing whitespace and newlines in
                // the response are dropped.
                return new String(baos.toByteArray(), "UTF-8").trim();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // สร้าง SSLContext ที่เชื่อถือเฉพาะใบรับรองใน assets/cert.crt
    public SSLContext prepareSelfSign(Context context) {

        SSLContext sslContext = null;

        try {
            // KeyStore.getInstance throws before the assignment, so on failure the field keeps its
            // earlier value, which is null on the first call.
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        if (trustStore == null) return sslContext;

        InputStream inputStream = null;

        try {
            inputStream = context.getAssets().open("cert.crt");

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(inputStream);
            Certificate ca = cf.generateCertificate(caInput);

            // Loading with null creates an empty keystore; without this step setCertificateEntry
            // throws because the store is uninitialized.
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(trustStore);

            sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is sent; a null random source
            // means the default one is used.
            sslContext.init(null, tmf.getTrustManagers(), null);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {

            // Closes the asset stream whether parsing succeeded or not; a failure to close is
            // ignored.
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                }

        }

        return sslContext;

    }

}
