/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the outgoing SoapObject as a
 * SOAP 1.1 envelope (dotNet style: parameters in the method's namespace) and reads the reply's
 * first Body element into bodyIn, as a SoapObject or, for a Fault, a SoapFault.
 */
package org.ksoap2.serialization;

import android.util.Base64;
import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    boolean base64;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request document. */
    public String write() {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header /><v:Body>");
        sb.append('<').append(call.name).append(" xmlns=\"").append(escape(call.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        for (PropertyInfo p : call.properties) {
            String ns = dotNet ? "" : " xmlns=\"\"";
            sb.append('<').append(p.name).append(ns);
            if (p.value == null) {
                sb.append(" i:null=\"true\" />");
                continue;
            }
            String text;
            String type;
            if (p.type == MarshalBase64.BYTE_ARRAY_CLASS && base64) {
                type = "d:base64Binary";
                text = Base64.encodeToString((byte[]) p.value, Base64.NO_WRAP);
            } else {
                type = p.type == PropertyInfo.INTEGER_CLASS ? "d:int"
                        : p.type == PropertyInfo.LONG_CLASS ? "d:long"
                        : p.type == PropertyInfo.BOOLEAN_CLASS ? "d:boolean" : "d:string";
                text = escape(String.valueOf(p.value));
            }
            sb.append(" i:type=\"").append(type).append("\">").append(text)
                    .append("</").append(p.name).append('>');
        }
        sb.append("</").append(call.name).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    /** Reads a reply document into bodyIn. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())
                    && ENV.equals(parser.getNamespace())) {
                parser.nextTag();
                if ("Fault".equals(parser.getName())) {
                    SoapObject fault = read(parser);
                    bodyIn = new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
                } else {
                    bodyIn = read(parser);
                }
                return;
            }
        }
        throw new XmlPullParserException("no SOAP Body in the reply");
    }

    private static String text(SoapObject o, String name) {
        for (PropertyInfo p : o.properties) {
            if (name.equals(p.name)) {
                return String.valueOf(p.value);
            }
        }
        return null;
    }

    /** The element at the parser's start tag, with its child elements as properties. */
    private static SoapObject read(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            PropertyInfo p = new PropertyInfo();
            p.name = parser.getName();
            boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"))
                    || "true".equals(parser.getAttributeValue(XSI, "null"));
            StringBuilder text = new StringBuilder();
            SoapObject nested = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.START_TAG) {
                    if (nested == null) {
                        nested = new SoapObject(null, p.name);
                    }
                    PropertyInfo child = new PropertyInfo();
                    child.name = parser.getName();
                    // nextText reads text only, so a grandchild that has child elements of its own
                    // makes this throw, where ksoap2 reads nested objects to any depth.
                    child.value = parser.nextText();
                    nested.addProperty(child);
                }
            }
            // Leaf values stay plain Strings here, where ksoap2 gives SoapPrimitive objects, so
            // code that casts a property to SoapPrimitive fails against this stub; calling
            // toString() works with both.
            p.value = nested != null ? nested : nil ? null : text.toString();
            object.addProperty(p);
        }
        return object;
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
