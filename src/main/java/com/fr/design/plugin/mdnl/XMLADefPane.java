package com.fr.design.plugin.mdnl;

/**
 * XMLA 连接的服务器类型
 */
public class XMLADefPane {
    public enum XMLAType {
        SSAS("SSAS"), EssBase("EssBase"), SAPHANA("SAP HANA");

        private String value;

        XMLAType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
