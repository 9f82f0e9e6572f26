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

import java.util.ArrayList;
import java.util.List;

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
        // Custom mode is chosen by comparing queryMode with the localized label, so a stored mode
        // matches only under the same locale text.
        boolean isCustom = ComparatorUtils.equals(getQueryMode(), Inter.getLocText("FR-Designer_User-defined-MDX"));
        String mdx = isCustom ? getUserDefinedMdx() : createMdx(paras);
        // Parameters are substituted into the MDX in both modes, after it is built.
        return createXMLADataModel(getConnectionName(), ParameterHelper.analyze4Templatee(mdx, paras), isCustom);
    }

    /**
     * select {度量} on columns, {维度} on rows from [cube]; 多个维度用 CrossJoin 连接
     */
    private String createMdx(ParameterProvider[] paras) {
        StringBuilder measures = new StringBuilder();
        // selectMeasure must not be null; each entry such as "Measures.Sales" becomes
        // "[Measures].[Sales]".
        for (String measure : getSelectMeasure().split(",")) {
            measures.append(measures.length() == 0 ? "" : ", ").append("[").append(measure.trim().replace(".", "].[")).append("]");
        }
        List<String> dimensions = new ArrayList<String>();
        List<String> levels = new ArrayList<String>();
        String selected = getSelectDimension() == null ? "" : getSelectDimension();
        for (String dimension : selected.split(",")) {
            if (StringUtils.isBlank(dimension)) {
                continue;
            }
            String[] names = dimension.trim().split("\\.");
            dimensions.add(dimension.trim());
            // Only the first and last path parts are kept, e.g. "Region.Country.Province" gives
            // "[Region].[Province]".
            levels.add("[" + names[0] + "].[" + names[names.length - 1] + "]");
        }
        String rows = filterRows(dimensions, levels, paras);
        // The filtered set is used when any condition applies; otherwise a CrossJoin of all
        // levels, and with no dimensions there is no rows axis.
        rows = rows == null ? crossJoin(levels, -1, null) : rows;
        // Braces are added unless the set already starts with "{", as a single in-filter on the
        // only dimension does.
        return "select {" + measures + "} on columns"
                + (rows == null ? "" : ", " + (rows.startsWith("{") ? rows : "{" + rows + "}") + " on rows")
                + " from [" + getCube() + "]";
    }

    /**
     * 各层级成员的 CrossJoin, 第 index 个层级的成员换为 members
     */
    private String crossJoin(List<String> levels, int index, String members) {
        String rows = null;
        for (int i = 0; i < levels.size(); i++) {
            // E.g. levels A, B, C give CrossJoin(CrossJoin(A.Members, B.Members), C.Members);
            // index -1 replaces none.
            String set = i == index ? members : levels.get(i) + ".Members";
            rows = rows == null ? set : "CrossJoin(" + rows + ", " + set + ")";
        }
        return rows;
    }

    /**
     * 每个 in / not in 条件限定其维度的成员, 其余维度不变; 条件按 and / or 从左到右以 Intersect / Union 连接
     */
    private String filterRows(List<String> dimensions, List<String> levels, ParameterProvider[] paras) {
        XMLATreeNodeField filter = getFilterStatement();
        // A single condition counts as one entry with join 0.
        int count = filter == null ? 0 : filter.isNode() ? 1 : ((XMLAListField) filter).getJoinFieldCount();
        String rows = null;
        for (int i = 0; i < count; i++) {
            XMLAJoinField join = filter.isNode() ? new XMLAJoinField(0, filter) : ((XMLAListField) filter).getJoinField(i);
            XMLATreeNodeField field = join.getField();
            // A condition applies only when its field equals a selected dimension path exactly, it
            // has a value and it compares with in or not in; others are skipped.
            int index = dimensions.indexOf(field.getFirstEditValue());
            boolean in = ComparatorUtils.equals(field.getFirstCompare(), XMLATreeNodeField.IN);
            if (index < 0 || field.getEditValues().length == 0
                    || !in && !ComparatorUtils.equals(field.getFirstCompare(), XMLATreeNodeField.NOT_IN)) {
                continue;
            }
            String level = levels.get(index);
            StringBuilder set = new StringBuilder();
            // Only the first value is used: parentheses are removed and the text split on commas,
            // e.g. "(A, B)" on level L gives {L.[A], L.[B]}.
            for (String name : valueText(field.getEditValues()[0], paras).replaceAll("[()]", "").split(",")) {
                set.append(set.length() == 0 ? "{" : ", ").append(level).append(".[").append(name.trim()).append("]");
            }
            set.append("}");
            // not in keeps the level's members minus the listed ones.
            String tuples = crossJoin(levels, index, in ? set.toString() : "Except(" + level + ".Members, " + set + ")");
            // Join 1 combines with Union, any other with Intersect, strictly left to right: a and
            // b or c gives Union(Intersect(a, b), c); the first applied condition's join is
            // ignored.
            rows = rows == null ? tuples : (join.getJoin() == 1 ? "Union(" : "Intersect(") + rows + ", " + tuples + ")";
        }
        return rows;
    }

    private String valueText(Object value, ParameterProvider[] paras) {
        if (value instanceof FormulaProvider) {
            Calculator calculator = Calculator.createCalculator();
            calculator.pushNameSpace(ParameterMapNameSpace.create(paras));
            try {
                // The formula is evaluated against the data set's parameters; on failure the empty
                // text yields a single member written as L.[].
                return String.valueOf(calculator.eval(((FormulaProvider) value).getContent()));
            } catch (UtilEvalError e) {
                return StringUtils.EMPTY;
            }
        }
        return String.valueOf(value);
    }

    public void readXML(XMLableReader reader) {
        // Parameters are read by the parent first, as MultiDimensionTableData expects.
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
        // The filter is written after the data set attributes, through the same helper that reads
        // it.
        XMLAJoinField.writeXMLField(writer, getFilterStatement());
    }
}
