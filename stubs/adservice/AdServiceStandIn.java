package adservice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ad web service, which is not rebuilt here (see README): a small HTTP server on a loopback port.
 * It answers the SOAP call getAdvertisments at /SebhaAdvertizments/Advertisments2WS with the ads it was handed,
 * and serves their image files at /SebhaAdvertizments/getImageForAdvertisment?img_link=FILE_NAME. The app's URLs
 * name ads.example, so a run points the JVM's http.proxyHost and http.proxyPort at this server's port().
 */
public final class AdServiceStandIn {

    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer server;
    private final StringBuilder items = new StringBuilder();
    private final Map<String, File> images = new HashMap<String, File>();

    /** the method and app_id of the last SOAP call */
    public volatile String calledMethod, calledAppId;

    public AdServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/SebhaAdvertizments/Advertisments2WS", this::advertisments);
        server.createContext("/SebhaAdvertizments/getImageForAdvertisment", this::image);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** hands it an ad; its two images are served under their file names */
    public synchronized void add(int id, String link, File samImg, File detImg) {
        images.put(samImg.getName(), samImg);
        images.put(detImg.getName(), detImg);
        items.append("<return><id>").append(id).append("</id><link>").append(escape(link)).append("</link><sam_img>")
                .append(escape(samImg.getName())).append("</sam_img><det_img>").append(escape(detImg.getName())).append("</det_img></return>");
    }

    private synchronized void advertisments(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(in);
            calledMethod = request.getElementsByTagNameNS("http://WS/", "*").item(0).getLocalName();
            calledAppId = request.getElementsByTagName("app_id").item(0).getTextContent();
            if (!"getAdvertisments".equals(calledMethod))
                throw new IllegalArgumentException("no method " + calledMethod);
            body = "<ns2:getAdvertismentsResponse xmlns:ns2=\"http://WS/\">" + items + "</ns2:getAdvertismentsResponse>";
        } catch (Exception e) {
            status = 500;
            body = "<S:Fault><faultcode>S:Client</faultcode><faultstring>" + escape(String.valueOf(e)) + "</faultstring></S:Fault>";
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><S:Envelope xmlns:S=\"" + ENVELOPE_NS + "\"><S:Body>" + body + "</S:Body></S:Envelope>";
        send(exchange, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void image(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        File file = query != null && query.startsWith("img_link=") ? images.get(query.substring("img_link=".length())) : null;
        if (file == null)
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        else
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
