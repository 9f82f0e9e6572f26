package com.fr.data.impl.multidimensional.xmla;

/**
 * SSAS 的 XMLA 数据集
 */
public class SSASQueryXMLATableData extends XMLATableData {
    /**
     * SSAS data sets always build an SSAS model from the given MDX.
     */
    protected XMLADataModel createXMLADataModel(String connectionName, String mdxStatement, boolean isCustomData) {
        return new SSASQueryXMLADataModel(connectionName, mdxStatement, isCustomData);
    }
}
