package com.fr.data.impl.multidimensional.xmla;

/**
 * EssBase 的 XMLA 数据集
 */
public class EssBaseQueryXMLATableData extends XMLATableData {
    /**
     * EssBase data sets always build an EssBase model from the given MDX.
     */
    protected XMLADataModel createXMLADataModel(String connectionName, String mdxStatement, boolean isCustomData) {
        return new EssBaseQueryXMLADataModel(connectionName, mdxStatement, isCustomData);
    }
}
