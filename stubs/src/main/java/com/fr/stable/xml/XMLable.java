// Stand-in for the report designer's com.fr.stable.xml.XMLable: an object read from and written to XML.
package com.fr.stable.xml;

public interface XMLable extends Cloneable {
    void readXML(XMLableReader reader);

    void writeXML(XMLPrintWriter writer);

    Object clone() throws CloneNotSupportedException;
}
