/*
 * Models the cloud's own IQ: one query element in namespace urn:linkus:cloud whose action and
 * other attributes, children and text are held in a Node tree. Outgoing requests are built with
 * the type-and-action constructor and chained set calls, then serialized by getChildElementXML
 * through Node.write. Incoming ones are rebuilt by Provider through Node.parse;
 * ManagerFactory.init registers it for query elements in this namespace.
 */
package net.alnetro.linkus.sdk.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * The cloud's own requests and pushes: &lt;query xmlns="urn:linkus:cloud" action="..."&gt; with
 * the action's attributes, and items, users or text inside (see README, "Wire formats").
 */
final class LinkusIQ extends IQ {
	static final String NAMESPACE = "urn:linkus:cloud";

	/**
	 * The root query node; set() changes it in place, so one LinkusIQ must not be reused for
	 * different requests.
	 */
	final Node query;

	LinkusIQ(Node query) {
		this.query = query;
	}

	LinkusIQ(IQ.Type type, String action) {
		// Set first, so with the insertion-ordered map the action is the first attribute written.
		this(new Node("query").set("action", action));
		setType(type);
	}

	String action() {
		return query.get("action");
	}

	LinkusIQ set(String name, Object value) {
		query.set(name, value);
		return this;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		query.write(buf, NAMESPACE);
		return buf.toString();
	}

	/** An element: its attributes, child elements and text. */
	static final class Node {
		final String name;
		/**
		 * LinkedHashMap keeps attributes in the order they were set, which is the order they are
		 * written.
		 */
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Node> children = new ArrayList<Node>();
		/**
		 * Starts as "" so write() never escapes a null text.
		 */
		String text = "";

		Node(String name) {
			this.name = name;
		}

		/** A null value leaves the attribute out. */
		Node set(String key, Object value) {
			// For example set("nick", null) leaves nick out of the XML, and get("nick") on this
			// node then returns "".
			if (value != null) {
				attrs.put(key, String.valueOf(value));
			}
			return this;
		}

		/** The attribute, or "" when absent. */
		String get(String key) {
			String value = attrs.get(key);
			// Saves callers null checks, but Integer.parseInt on a missing numeric attribute
			// throws.
			return value == null ? "" : value;
		}

		Node add(Node child) {
			children.add(child);
			return this;
		}

		List<Node> all(String childName) {
			List<Node> found = new ArrayList<Node>();
			for (Node child : children) {
				if (child.name.equals(childName)) {
					found.add(child);
				}
			}
			return found;
		}

		void write(StringBuilder buf, String namespace) {
			buf.append('<').append(name);
			// Only the root gets the namespace; children are written with null and inherit it in
			// XML.
			if (namespace != null) {
				buf.append(" xmlns=\"").append(namespace).append('"');
			}
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				buf.append(' ').append(a.getKey()).append("=\"").append(StringUtils.escapeForXML(a.getValue())).append('"');
			}
			// Attribute values and text are escaped; the text is written before any child element.
			buf.append('>').append(StringUtils.escapeForXML(text));
			for (Node child : children) {
				child.write(buf, null);
			}
			buf.append("</").append(name).append('>');
		}

		/** Reads the element the parser stands on, up to its end tag. */
		static Node parse(XmlPullParser parser) throws Exception {
			Node node = new Node(parser.getName());
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				node.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			StringBuilder text = new StringBuilder();
			while (true) {
				int event = parser.next();
				// The recursive call reads the child up to its own end tag, so the END_TAG seen
				// here is always this node's. Text around children is joined: <a>x<b/>y</a> gives
				// text "xy" and one child b.
				if (event == XmlPullParser.START_TAG) {
					node.children.add(parse(parser));
				} else if (event == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					node.text = text.toString();
					return node;
				}
			}
		}
	}

	static final class Provider implements IQProvider {
		@Override
		public IQ parseIQ(XmlPullParser parser) throws Exception {
			return new LinkusIQ(Node.parse(parser));
		}
	}
}
