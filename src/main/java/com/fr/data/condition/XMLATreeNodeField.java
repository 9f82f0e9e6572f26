package com.fr.data.condition;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 一个过滤条件: 字段 (FineBI为 表.字段, XMLA为维度路径), 比较方式, 和值.
 * 范围条件有两个值, compares[k] == 5 表示该端闭合.
 */
public class XMLATreeNodeField implements XMLable {
    /**
     * 没有过滤条件
     */
    public static final XMLATreeNodeField EMPTY = new XMLATreeNodeField();

    /**
     * IN and NOT_IN are the only compare codes XMLATableData turns into MDX member sets; other
     * codes are kept and printed but not queried.
     */
    public static final int IN = 12;
    public static final int NOT_IN = 13;
    /**
     * Only CLOSED in compares[k] marks end k of a range as closed; OPEN, any other code and null
     * all print as an open end.
     */
    public static final int CLOSED = 5;
    public static final int OPEN = 0;

    private static final String CONDITION_TAG = "Condition";
    private static final String VALUE_TAG = "Value";

    /**
     * A field whose firstCompare is null counts as empty: toString gives "" and writeXML writes
     * nothing, as for EMPTY.
     */
    private Object firstEditValue = StringUtils.EMPTY;
    private Integer firstCompare;
    private Object[] editValues = new Object[0];
    private Integer[] compares = new Integer[0];

    public XMLATreeNodeField() {
    }

    public XMLATreeNodeField(Object firstEditValue, Integer firstCompare, Object[] editValues, Integer[] compares) {
        this.firstEditValue = firstEditValue;
        this.firstCompare = firstCompare;
        this.editValues = editValues;
        this.compares = compares;
    }

    public Object getFirstEditValue() {
        return firstEditValue;
    }

    public Integer getFirstCompare() {
        return firstCompare;
    }

    public Object[] getEditValues() {
        return editValues;
    }

    public Integer[] getCompares() {
        return compares;
    }

    public boolean isNode() {
        return true;
    }

    /**
     * 比较方式的文字, 其中不含 "or", FineBI 以此判断 and/or
     */
    public static String getCompareText(int compare) {
        // Codes without a case fall back to the number itself, e.g. 3 prints as "3".
        switch (compare) {
            case IN:
                return "in";
            case NOT_IN:
                return "not in";
            case 14:
                return "is null";
            case 15:
                return "not null";
            case 10:
                return "like";
            case 11:
                return "not like";
            case 6:
                return "starts with";
            case 8:
                return "ends with";
            default:
                return String.valueOf(compare);
        }
    }

    public String toString() {
        if (firstCompare == null) {
            return StringUtils.EMPTY;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(firstEditValue).append(' ').append(getCompareText(firstCompare));
        // Two or more values print as a range of the first two, e.g. values 1 and 5 with compares
        // [5, 0] give "[1, 5)"; values after the second are not shown.
        if (editValues.length > 1) {
            buffer.append(isClosed(0) ? " [" : " (").append(valueText(editValues[0])).append(", ")
                    .append(valueText(editValues[1])).append(isClosed(1) ? "]" : ")");
        } else if (editValues.length == 1) {
            buffer.append(' ').append(valueText(editValues[0]));
        }
        // The trim drops the leading space left when firstEditValue prints as empty.
        return buffer.toString().trim();
    }

    private boolean isClosed(int index) {
        return compares.length > index && compares[index] != null && compares[index] == CLOSED;
    }

    private static String valueText(Object value) {
        // Dates print as the day only, so any time of day is left out of the text.
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) value) : String.valueOf(value);
    }

    /**
     * 读取XML, 每个值保留其类型
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        // A Condition tag resets values and compares, so Value tags read before it are discarded.
        if (CONDITION_TAG.equals(tagName)) {
            firstEditValue = reader.getAttrAsString("field", StringUtils.EMPTY);
            firstCompare = Integer.valueOf(reader.getAttrAsInt("compare", 0));
            editValues = new Object[0];
            compares = new Integer[0];
        } else if (VALUE_TAG.equals(tagName)) {
            List<Object> values = new ArrayList<Object>(Arrays.asList(editValues));
            List<Integer> cs = new ArrayList<Integer>(Arrays.asList(compares));
            String kind = reader.getAttrAsString("kind", "text");
            String text = reader.getAttrAsString("value", null);
            Object value = text;
            // Numbers always come back as Double, so an Integer 5 written as "5" reads back as
            // 5.0.
            if ("number".equals(kind)) {
                value = Double.valueOf(text);
            } else if ("date".equals(kind)) {
                // Date text is epoch milliseconds as writeXML writes it; text that is not a whole
                // number throws NumberFormatException.
                value = new Date(Long.parseLong(text));
            } else if ("parameter".equals(kind)) {
                value = new Parameter(text);
            } else if ("formula".equals(kind)) {
                value = new Formula(text);
            }
            values.add(value);
            // compares grows only when the tag has a compare attribute, so it can end up shorter
            // than editValues, and compares[k] then no longer pairs with value k.
            if (reader.getAttrAsString("compare", null) != null) {
                cs.add(Integer.valueOf(reader.getAttrAsInt("compare", OPEN)));
            }
            editValues = values.toArray();
            compares = cs.toArray(new Integer[cs.size()]);
        }
    }

    /**
     * 写XML
     */
    public void writeXML(XMLPrintWriter writer) {
        if (firstCompare == null) {
            return;
        }
        writer.startTAG(CONDITION_TAG).attr("field", firstEditValue).attr("compare", firstCompare).end();
        for (int i = 0; i < editValues.length; i++) {
            Object value = editValues[i];
            String kind = "text";
            String text = String.valueOf(value);
            // Number is tested first, so a value that is both a Number and one of the later types
            // is written as "number".
            if (value instanceof Number) {
                kind = "number";
            } else if (value instanceof Date) {
                kind = "date";
                text = String.valueOf(((Date) value).getTime());
            } else if (value instanceof ParameterProvider) {
                kind = "parameter";
                text = ((ParameterProvider) value).getName();
            } else if (value instanceof FormulaProvider) {
                kind = "formula";
                text = ((FormulaProvider) value).getContent();
            }
            writer.startTAG(VALUE_TAG).attr("kind", kind).attr("value", text)
                    .attr("compare", compares.length > i ? compares[i] : null).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        XMLATreeNodeField field = (XMLATreeNodeField) super.clone();
        // The array copy is shallow: Dates are cloned and parameters rebuilt from their name only,
        // while formulas and other values stay shared with the original.
        field.editValues = editValues.clone();
        for (int i = 0; i < editValues.length; i++) {
            if (editValues[i] instanceof Date) {
                field.editValues[i] = ((Date) editValues[i]).clone();
            } else if (editValues[i] instanceof ParameterProvider) {
                field.editValues[i] = new Parameter(((ParameterProvider) editValues[i]).getName());
            }
        }
        // compares holds Integers, so copying the array is a full copy.
        field.compares = compares.clone();
        return field;
    }
}
