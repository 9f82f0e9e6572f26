package com.fr.data.impl.multidimensional.xmla;

import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * XMLA 数据集: 普通查询由 cube, 度量, 维度和过滤条件生成 MDX, 自定义查询用用户的 MDX
 */
public abstract class XMLATableData extends MultiDimensionTableData {
    public static final String XMLA_TABLE_TAG = "XMLATableDataAttr";

    private String userDefinedMdx;

    public String getUserDefinedMdx() {
        return userDefinedMdx;
    }

    public void setUserDefinedMdx(String userDefinedMdx) {
        this.userDefinedMdx = userDefinedMdx;
    }

    @Override
    public boolean isXMLAData() {
        return true;
    }

    /**
     * 该服务器类型的数据模型
     */
    protected abstract XMLADataModel createXMLADataModel(String connectionName, String mdxStatement, boolean isCustomData);

    public DataModel createDataModel(Calculator calculator) {
        ParameterProvider[] paras = processParameters(calculator);
        boolean isCustom = ComparatorUtils.equals(getQueryMode(), Inter.getLocText("FR-Designer_User-defined-MDX"));
        String mdx = isCustom ? getUserDefinedMdx() : createMdx(paras);
        return createXMLADataModel(getConnectionName(), ParameterHelper.analyze4Templatee(mdx, paras), isCustom);
    }

    /**
     * select {度量} on columns, {维度} on rows from [cube]; 多个维度用 CrossJoin 连接
     */
    private String createMdx(ParameterProvider[] paras) {
        StringBuilder measures = new StringBuilder();
        for (String measure : getSelectMeasure().split(",")) {
            measures.append(measures.length() == 0 ? "" : ", ").append("[").append(measure.trim().replace(".", "].[")).append("]");
        }
        String rows = null;
        String dimensions = getSelectDimension() == null ? "" : getSelectDimension();
        for (String dimension : dimensions.split(",")) {
            if (StringUtils.isBlank(dimension)) {
                continue;
            }
            String[] names = dimension.trim().split("\\.");
            String level = "[" + names[0] + "].[" + names[names.length - 1] + "]";
            String members = filterMembers(dimension.trim(), level, level + ".Members", paras);
            rows = rows == null ? members : "CrossJoin(" + rows + ", " + members + ")";
        }
        return "select {" + measures + "} on columns" + (rows == null ? "" : ", {" + rows + "} on rows")
                + " from [" + getCube() + "]";
    }

    /**
     * 该维度上的 in / not in 条件限定其成员
     */
    private String filterMembers(String dimension, String level, String members, ParameterProvider[] paras) {
        XMLATreeNodeField filter = getFilterStatement();
        int count = filter == null ? 0 : filter.isNode() ? 1 : ((XMLAListField) filter).getJoinFieldCount();
        for (int i = 0; i < count; i++) {
            XMLATreeNodeField field = filter.isNode() ? filter : ((XMLAListField) filter).getJoinField(i).getField();
            if (!ComparatorUtils.equals(field.getFirstEditValue(), dimension) || field.getEditValues().length == 0) {
                continue;
            }
            StringBuilder set = new StringBuilder();
            for (String name : valueText(field.getEditValues()[0], paras).replaceAll("[()]", "").split(",")) {
                set.append(set.length() == 0 ? "{" : ", ").append(level).append(".[").append(name.trim()).append("]");
            }
            set.append("}");
            if (ComparatorUtils.equals(field.getFirstCompare(), XMLATreeNodeField.IN)) {
                members = set.toString();
            } else if (ComparatorUtils.equals(field.getFirstCompare(), XMLATreeNodeField.NOT_IN)) {
                members = "Except(" + members + ", " + set + ")";
            }
        }
        return members;
    }

    private String valueText(Object value, ParameterProvider[] paras) {
        if (value instanceof FormulaProvider) {
            Calculator calculator = Calculator.createCalculator();
            calculator.pushNameSpace(ParameterMapNameSpace.create(paras));
            try {
                return String.valueOf(calculator.eval(((FormulaProvider) value).getContent()));
            } catch (UtilEvalError e) {
                return StringUtils.EMPTY;
            }
        }
        return String.valueOf(value);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (XMLA_TABLE_TAG.equals(tagName)) {
                setConnectionName(reader.getAttrAsString("connectionName", null));
                setCube(reader.getAttrAsString("cube", null));
                setSelectMeasure(reader.getAttrAsString("selectMeasure", null));
                setSelectDimension(reader.getAttrAsString("selectDimension", null));
                setQueryMode(reader.getAttrAsString("queryMode", null));
                setUserDefinedMdx(reader.getAttrAsString("userDefinedMdx", null));
            } else if ("XMLATreeNodeField".equals(tagName)) {
                setFilterStatement(XMLAJoinField.readXMLField(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG(XMLA_TABLE_TAG).attr("connectionName", getConnectionName()).attr("cube", getCube())
                .attr("selectMeasure", getSelectMeasure()).attr("selectDimension", getSelectDimension())
                .attr("queryMode", getQueryMode()).attr("userDefinedMdx", getUserDefinedMdx()).end();
        XMLAJoinField.writeXMLField(writer, getFilterStatement());
    }
}
