package standin.xmpp;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Part of the cloud stand-in (not a real XML library): an element read from or written to an
 * XMPP stream or a LAN frame, with its namespace, attributes, children and text.
 */
public final class Xml {
    public final String name;
    /** null: the parent's namespace. */
    public final String ns;
    public final Map<String, String> attrs = new LinkedHashMap<>();
    public final List<Xml> children = new ArrayList<>();
    public String text = "";

    public Xml(String name, String ns) {
        this.name = name;
        this.ns = ns;
    }

    public Xml(String name) {
        this(name, null);
    }

    /** A namespace-aware parser. */
    public static XmlPullParser parser() throws Exception {
        XmlPullParser p = new MXParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        return p;
    }

    public static Xml parse(String xml) throws Exception {
        XmlPullParser p = parser();
        p.setInput(new StringReader(xml));
        p.nextTag();
        return read(p);
    }

    /** Reads the element the parser stands on, up to its end tag. */
    public static Xml read(XmlPullParser p) throws Exception {
        Xml x = new Xml(p.getName(), p.getNamespace());
        for (int i = 0; i < p.getAttributeCount(); i++) {
            // With namespace processing on, the parser gives only the local name. A prefixed
            // attribute is therefore stored, and written back, without its prefix or namespace.
            x.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG) {
                x.children.add(read(p));
            } else if (event == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (event == XmlPullParser.END_TAG) {
                x.text = text.toString();
                return x;
            }
        }
    }

    /** The attribute, or "" when absent. */
    public String attr(String key) {
        String v = attrs.get(key);
        return v == null ? "" : v;
    }

    /** Sets the attribute; null leaves it out. */
    public Xml attr(String key, Object value) {
        if (value != null) {
            attrs.put(key, String.valueOf(value));
        }
        return this;
    }

    public Xml text(Object t) {
        text = String.valueOf(t);
        return this;
    }

    public Xml add(Xml child) {
        children.add(child);
        return this;
    }

    public Xml child(String childName) {
        for (Xml c : children) {
            if (c.name.equals(childName)) {
                return c;
            }
        }
        return null;
    }

    /** The text of the first child so named, or null. */
    public String childText(String childName) {
        Xml c = child(childName);
        return c == null ? null : c.text;
    }

    /** Every descendant so named, in document order. */
    public List<Xml> findAll(String descendant) {
        List<Xml> found = new ArrayList<>();
        for (Xml c : children) {
            if (c.name.equals(descendant)) {
                found.add(c);
            }
            found.addAll(c.findAll(descendant));
        }
        return found;
    }

    /** Written as in a jabber:client stream. */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        write(b, "jabber:client");
        return b.toString();
    }

    void write(StringBuilder b, String parentNs) {
        b.append('<').append(name);
        if (ns != null && !ns.equals(parentNs)) {
            b.append(" xmlns=\"").append(ns).append('"');
        }
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            b.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
        }
        if (children.isEmpty() && text.isEmpty()) {
            b.append("/>");
            return;
        }
        b.append('>').append(escape(text));
        for (Xml c : children) {
            c.write(b, ns == null ? parentNs : ns);
        }
        b.append("</").append(name).append('>');
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
