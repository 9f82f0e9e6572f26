// Stand-in for the report designer's com.fr.stable.xml.XMLableReader: walks a parsed XML element for an XMLable.
package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class XMLableReader {
    private final Element element;
    private final boolean attr;

    private XMLableReader(Element element, boolean attr) {
        this.element = element;
        this.attr = attr;
    }

    public static XMLableReader create(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        return new XMLableReader(root, true);
    }

    /**
     * Hands the object this element (isAttr) and then each child element (isChildNode).
     */
    public void readXMLObject(XMLable object) {
        object.readXML(new XMLableReader(element, true));
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                object.readXML(new XMLableReader((Element) n, false));
            }
        }
    }

    public boolean isAttr() {
        return attr;
    }

    public boolean isChildNode() {
        return !attr;
    }

    public String getTagName() {
        return element.getTagName();
    }

    public String getAttrAsString(String name, String defaultValue) {
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }
}
