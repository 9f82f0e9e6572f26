package com.fr.data.impl.multidimensional.xmla;

/**
 * SAPHANA 的 XMLA 数据集
 */
public class SAPHANAQueryXMLATableData extends XMLATableData {
    /**
     * SAP HANA data sets always build a SAP HANA model from the given MDX.
     */
    protected XMLADataModel createXMLADataModel(String connectionName, String mdxStatement, boolean isCustomData) {
        return new SAPHANAQueryXMLADataModel(connectionName, mdxStatement, isCustomData);
    }
}
