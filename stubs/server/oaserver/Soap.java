/*
 * SOAP 1.1 reading and writing for the OA server replacement: the operation element of a
 * request with its parameters in order, and the <op>Response/<op>Return reply or a Fault.
 */
package oaserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Soap {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public static class Call {
        public String namespace;
        public String operation;
        public final Map<String, String> parameters = new LinkedHashMap<String, String>();
    }

    public static Call read(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(in);
            Element body = (Element) document.getElementsByTagNameNS(ENV, "Body").item(0);
            Element op = firstElement(body);
            Call call = new Call();
            call.namespace = op.getNamespaceURI();
            call.operation = op.getLocalName();
            for (Element p = firstElement(op); p != null; p = nextElement(p)) {
                boolean nil = "true".equals(p.getAttributeNS(XSI, "null")) || "true".equals(p.getAttributeNS(XSI, "nil"));
                call.parameters.put(p.getLocalName(), nil ? null : p.getTextContent());
            }
            return call;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("not a SOAP request", e);
        }
    }

    public static String reply(String namespace, String operation, String text) {
        return envelope("<" + operation + "Response xmlns=\"" + escape(namespace) + "\"><" + operation + "Return>"
                + escape(text) + "</" + operation + "Return></" + operation + "Response>");
    }

    public static String fault(String message) {
        return envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(message)
                + "</faultstring></soapenv:Fault>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + ENV
                + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    private static Element firstElement(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    private static Element nextElement(Node node) {
        Node n = node.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r", "&#13;");
    }
}
