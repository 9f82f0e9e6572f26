package com.fr.data.condition;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 and/or 连接的多个过滤条件
 */
public class XMLAListField extends XMLATreeNodeField {
    private List<XMLAJoinField> joinFields = new ArrayList<XMLAJoinField>();

    public XMLAListField() {
    }

    public void addJoinField(XMLAJoinField joinField) {
        joinFields.add(joinField);
    }

    public int getJoinFieldCount() {
        return joinFields.size();
    }

    public XMLAJoinField getJoinField(int index) {
        return joinFields.get(index);
    }

    /**
     * 是否有条件以 or 连接, 第一个条件的连接词不算
     */
    public boolean hasOrJoin() {
        // Starts at 1 because the first condition's join word is ignored, so a list whose only
        // "or" sits on the first entry reports false.
        for (int i = 1; i < joinFields.size(); i++) {
            if (joinFields.get(i).getJoin() == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isNode() {
        return false;
    }

    /**
     * 第一个条件不带连接词, 其后每个条件前为 and 或 or
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < joinFields.size(); i++) {
            if (i == 0) {
                // The first entry prints only its field, so its join word never shows; later
                // entries print through their own toString.
                buffer.append(joinFields.get(i).getField());
            } else {
                buffer.append(' ').append(joinFields.get(i));
            }
        }
        return buffer.toString();
    }

    public void readXML(XMLableReader reader) {
        // Each join-field child tag appends one entry, and nothing clears the list, so reading
        // twice into one object keeps both sets of entries.
        if (reader.isChildNode() && XMLAJoinField.JOINFIELD_TAG.equals(reader.getTagName())) {
            XMLAJoinField joinField = new XMLAJoinField();
            reader.readXMLObject(joinField);
            joinFields.add(joinField);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (XMLAJoinField joinField : joinFields) {
            joinField.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        XMLAListField field = (XMLAListField) super.clone();
        // The list is replaced before copying so the clone shares neither the list nor its
        // entries.
        field.joinFields = new ArrayList<XMLAJoinField>();
        for (XMLAJoinField joinField : joinFields) {
            field.joinFields.add((XMLAJoinField) joinField.clone());
        }
        return field;
    }
}
