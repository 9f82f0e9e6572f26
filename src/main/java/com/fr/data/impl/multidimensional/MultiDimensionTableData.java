package com.fr.data.impl.multidimensional;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 多维数据集: FineBI cube 和 XMLA 共用的属性与参数
 */
public abstract class MultiDimensionTableData extends TableData {
    private static final String PARAMETERS_TAG = "Parameters";
    private static final String PARAMETER_TAG = "Parameter";

    private String connectionName;
    private String cube;
    private String selectMeasure;
    private String selectDimension;
    private String queryMode;
    private XMLATreeNodeField filterStatement;
    /**
     * Starts empty so processParameters and writeXML work before any parameter is set.
     */
    protected Parameter[] parameters = new Parameter[0];

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getCube() {
        return cube;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public String getSelectMeasure() {
        return selectMeasure;
    }

    public void setSelectMeasure(String selectMeasure) {
        this.selectMeasure = selectMeasure;
    }

    public String getSelectDimension() {
        return selectDimension;
    }

    public void setSelectDimension(String selectDimension) {
        this.selectDimension = selectDimension;
    }

    public String getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(String queryMode) {
        this.queryMode = queryMode;
    }

    public XMLATreeNodeField getFilterStatement() {
        return filterStatement;
    }

    public void setFilterStatement(XMLATreeNodeField filterStatement) {
        this.filterStatement = filterStatement;
    }

    /**
     * The array is kept as given; null here makes processParameters and writeXML throw.
     */
    public void setParams(Parameter[] para) {
        this.parameters = para;
    }

    public ParameterProvider[] getParameters(Calculator calculator) {
        return parameters;
    }

    /**
     * 每个参数取计算器中的值, 没有时取其默认值
     */
    public ParameterProvider[] processParameters(Calculator calculator) {
        ParameterProvider[] result = new ParameterProvider[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // The stored default is read first so it is still used when the calculator cannot
            // evaluate the name.
            Object value = parameters[i].getValue();
            try {
                value = calculator.eval(parameters[i].getName());
            } catch (UtilEvalError e) {
                // 计算器中没有该参数, 用默认值
            }
            // A new Parameter is built for each entry, so evaluation never changes the stored
            // defaults.
            result[i] = new Parameter(parameters[i].getName(), value);
        }
        return result;
    }

    public boolean isXMLAData() {
        return false;
    }

    public boolean isFineBIData() {
        return false;
    }

    /**
     * 读取参数; 子类先调用它再读自己的标签
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (PARAMETERS_TAG.equals(reader.getTagName())) {
                // The Parameters tag clears the list, then reads its children through this same
                // method, where each Parameter tag appends one entry.
                parameters = new Parameter[0];
                reader.readXMLObject(this);
            } else if (PARAMETER_TAG.equals(reader.getTagName())) {
                List<Parameter> list = new ArrayList<Parameter>(Arrays.asList(parameters));
                // A missing value attribute gives an empty string, not null.
                list.add(new Parameter(reader.getAttrAsString("name", null), reader.getAttrAsString("value", "")));
                parameters = list.toArray(new Parameter[list.size()]);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The wrapper is always written, even with no parameters, so reading it back always resets
        // the list.
        writer.startTAG(PARAMETERS_TAG);
        for (Parameter parameter : parameters) {
            writer.startTAG(PARAMETER_TAG).attr("name", parameter.getName()).attr("value", parameter.getValue()).end();
        }
        writer.end();
    }
}
