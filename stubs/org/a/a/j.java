package org.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in (see README) for the outside SOAP client library's envelope: b is the request (an h), written out as a
 * SOAP 1.1 envelope; a() gives the reply's items, each an h. p is a flag the caller sets; this stand-in writes the
 * same envelope whatever it holds.
 */
public class j {

    static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    public boolean p;
    public Object b;
    private Vector<h> items;

    /** the reply's items, read by the transport */
    public Object a() throws IOException {
        if (items == null)
            throw new IOException("no reply read");
        return items;
    }

    /** the request: the method element in its namespace, holding one element per property */
    public byte[] write() {
        h request = (h) b;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"")
                .append(ENVELOPE_NS).append("\"><v:Body><n0:").append(request.name).append(" xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (int i = 0; i < request.names.size(); i++) {
            String name = request.names.get(i);
            xml.append('<').append(name).append('>').append(escape(String.valueOf(request.values.get(i)))).append("</").append(name).append('>');
        }
        return xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** reads a reply: each element inside the body's response element becomes an h, its child elements the properties */
    public void read(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENVELOPE_NS, "Body").item(0);
        if (body == null)
            throw new IOException("no SOAP body in the reply");
        Vector<h> read = new Vector<h>();
        for (Element response : children(body))
            for (Element item : children(response)) {
                h object = new h(item.getNamespaceURI(), item.getLocalName());
                for (Element property : children(item))
                    object.b(property.getLocalName(), property.getTextContent());
                read.add(object);
            }
        items = read;
    }

    private static List<Element> children(Node parent) {
        List<Element> elements = new ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element)
                elements.add((Element) child);
        return elements;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
