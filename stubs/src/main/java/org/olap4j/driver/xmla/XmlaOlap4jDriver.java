// Stand-in for olap4j's XMLA driver (olap4j-xmla, not served) and the OLAP server behind it: a java.sql.Driver for
// jdbc:xmla: URLs whose connections serve the one small in-memory cube of XmlaCube; any other catalog is refused.
package org.olap4j.driver.xmla;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class XmlaOlap4jDriver implements Driver {
    private static final String PREFIX = "jdbc:xmla:";

    static {
        try {
            DriverManager.registerDriver(new XmlaOlap4jDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // Only Catalog is read; unlike olap4j, Server and info are ignored and no server is
        // contacted.
        String catalog = null;
        for (String part : url.substring(PREFIX.length()).split(";")) {
            if (part.startsWith("Catalog=")) {
                catalog = part.substring("Catalog=".length());
            }
        }
        if (!XmlaCube.CATALOG.equals(catalog)) {
            throw new SQLException("Unknown catalog: " + catalog);
        }
        return XmlaCube.connection();
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 2;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() {
        return Logger.getLogger(XmlaOlap4jDriver.class.getName());
    }
}
