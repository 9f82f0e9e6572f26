package com.fr.data.condition;

import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One term of a joined condition: a join flag plus an optional tree node field, written as a
 * JoinField element.
 */
public class XMLAJoinField implements XMLable {
    public static final String JOINFIELD_TAG = "JoinField";

    private int join = 0;
    private XMLATreeNodeField field;

    public XMLAJoinField() {

    }

    public XMLAJoinField(int join, XMLATreeNodeField field) {
        this.join = join;
        this.field = field;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public int getJoin() {
        return join;
    }

    public void setField(XMLATreeNodeField field) {
        this.field = field;
    }

    public XMLATreeNodeField getField() {
        return field;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        // A join of 0 prints as "and" and any other value prints as "or". The "or" text carries
        // two spaces so both prefixes are four characters wide.
        if (getJoin() == 0) {
            buffer.append("and ");
        } else {
            buffer.append("or  ");
        }

        if (getField() != null) {
            buffer.append(getField().toString());
        }

        return buffer.toString();
    }

    /**
     * 读取XML
     */
    public void readXML(XMLableReader reader) {

        if (reader.isAttr()) {
            // A missing join attribute falls back to 0, which reads back as "and".
            join = reader.getAttrAsInt("join", 0);
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

			// Only an XMLATreeNodeField child is read; other child tags are ignored.
			if (tagName.equals("XMLATreeNodeField")) {
                field = readXMLField(reader);
            }
        }
    }

    /**
     * 生成XML文件
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(JOINFIELD_TAG).attr("join", getJoin());

        writeXMLField(writer, field);

        writer.end();
    }

    /**
     * clone a same object.
     */

    public Object clone() throws CloneNotSupportedException {
        XMLAJoinField xmlaJoinField = (XMLAJoinField) super.clone();

        xmlaJoinField.join = this.join; // number
        // The field is cloned so that edits to the copy's field do not reach this object.
        if (this.field != null) {
            xmlaJoinField.field = (XMLATreeNodeField) this.field.clone();
        }

        return xmlaJoinField;
    }
    /**
     * Returns null, and reads nothing, when there is no class attribute. A name ending in
     * ".XMLAListField" is built directly. Any other class that cannot be created is logged and
     * replaced by an XMLAListField, so reading goes on.
     */
    public static XMLATreeNodeField readXMLField(XMLableReader reader){
        XMLATreeNodeField field = null;
        String className;
        if ((className = reader.getAttrAsString("class", null)) != null) {
            if (className.endsWith(".XMLAListField")) {
                field = new XMLAListField();
            } else {
                try {
                    field = (XMLATreeNodeField) GeneralUtils.classForName(className).newInstance();
                } catch (Exception ex) {
                    FRLogger.getLogger().error(ex.getMessage(), ex);
                    field = new XMLAListField();
                }
            }
            reader.readXMLObject(field);
        }
        return field;
    }
    public static void writeXMLField(XMLPrintWriter writer, XMLATreeNodeField xmlField){
        // A null field writes no child, so reading the element back leaves field null.
        if (xmlField == null) {
            return;
        }
        writer.startTAG("XMLATreeNodeField").attr("class", xmlField.getClass().getName());
        xmlField.writeXML(writer);
        writer.end();
    }
}
