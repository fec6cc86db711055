package org.a.b;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.a.a.j;

/**
 * Stand-in (see README) for the outside SOAP client library's HTTP transport: POSTs an envelope's request to the
 * service's URL with its SOAPAction and reads the reply into the envelope. An HTTP error throws.
 */
public class a {

    private final String url;

    public a(String url) {
        this.url = url;
    }

    public void a(String soapAction, j envelope) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(envelope.write());
            }
            try (InputStream in = connection.getInputStream()) {
                envelope.read(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
