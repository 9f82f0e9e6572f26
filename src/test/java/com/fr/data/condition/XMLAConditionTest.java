package com.fr.data.condition;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class XMLAConditionTest {
    private static XMLAListField filter() {
        XMLAListField list = new XMLAListField();
        list.addJoinField(new XMLAJoinField(0, new XMLATreeNodeField("trade.amount", 12,
                new Object[]{new Parameter("p"), 150.0}, new Integer[]{5, 0})));
        list.addJoinField(new XMLAJoinField(1, new XMLATreeNodeField("trade.day", 13,
                new Object[]{new Date(86400000L), new Formula("=today")}, new Integer[]{0, 5})));
        list.addJoinField(new XMLAJoinField(0, new XMLATreeNodeField("trade.region", 6, new Object[]{"Ea"}, new Integer[0])));
        return list;
    }

    private static XMLATreeNodeField roundTrip(XMLATreeNodeField field, String className) throws Exception {
        XMLPrintWriter writer = XMLPrintWriter.create().startTAG("Root");
        XMLAJoinField.writeXMLField(writer, field);
        String xml = writer.end().toString().replace(field.getClass().getName(), className);
        final XMLATreeNodeField[] read = new XMLATreeNodeField[1];
        XMLableReader.create(xml).readXMLObject(new XMLAJoinField() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    read[0] = readXMLField(reader);
                }
            }
        });
        return read[0];
    }

    @Test
    public void textShowsEachConditionWithItsJoin() {
        assertEquals("trade.amount in [${p}, 150.0) or  trade.day not in (1970-01-02, =today] and trade.region starts with Ea",
                filter().toString());
    }

    @Test
    public void xmlKeepsEveryValueKindAndFallsBackToAList() throws Exception {
        XMLAListField filter = filter();
        XMLATreeNodeField copy = roundTrip(filter, XMLAListField.class.getName());
        assertEquals(filter.toString(), copy.toString());
        Object[] values = ((XMLAListField) copy).getJoinField(0).getField().getEditValues();
        assertTrue(values[0] instanceof Parameter && values[1] instanceof Double);
        values = ((XMLAListField) copy).getJoinField(1).getField().getEditValues();
        assertTrue(values[0] instanceof Date && values[1] instanceof Formula);
        assertEquals(Integer.valueOf(5), ((XMLAListField) copy).getJoinField(1).getField().getCompares()[1]);
        assertEquals(filter.toString(), roundTrip(filter, "com.fr.data.condition.Missing").toString());
        assertEquals("", roundTrip(XMLATreeNodeField.EMPTY, XMLATreeNodeField.class.getName()).toString());
    }

    @Test
    public void cloneIsIndependentOfItsOriginal() throws Exception {
        XMLAListField filter = filter();
        XMLAListField copy = (XMLAListField) filter.clone();
        filter.getJoinField(1).setJoin(0);
        ((Date) filter.getJoinField(1).getField().getEditValues()[0]).setTime(0);
        filter.getJoinField(0).getField().getEditValues()[1] = 1.0;
        filter.addJoinField(new XMLAJoinField());
        assertEquals(filter().toString(), copy.toString());
        assertFalse(copy.isNode());
    }
}
