// Stand-in for the report designer's com.fr.stable.xml.XMLPrintWriter: writes XML elements and attributes.
package com.fr.stable.xml;

import java.util.ArrayDeque;
import java.util.Deque;

public class XMLPrintWriter {
    private final StringBuilder out = new StringBuilder();
    private final Deque<String> tags = new ArrayDeque<String>();
    private boolean open = false;

    public static XMLPrintWriter create() {
        return new XMLPrintWriter();
    }

    public XMLPrintWriter startTAG(String tag) {
        if (open) {
            out.append('>');
        }
        out.append('<').append(tag);
        tags.push(tag);
        open = true;
        return this;
    }

    public XMLPrintWriter attr(String name, Object value) {
        if (value != null) {
            out.append(' ').append(name).append("=\"").append(value.toString().replace("&", "&amp;")
                    .replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\n", "&#10;")).append('"');
        }
        return this;
    }

    public XMLPrintWriter end() {
        String tag = tags.pop();
        out.append(open ? "/>" : "</" + tag + ">");
        open = false;
        return this;
    }

    public String toString() {
        return out.toString();
    }
}
