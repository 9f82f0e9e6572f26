package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.impl.Connection;
import com.fr.data.impl.multidimensional.MultiDatabaseConnection;
import com.fr.general.FRLogger;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import org.olap4j.OlapConnection;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

/**
 * XMLA 数据库连接 (SSAS, EssBase, SAP HANA), 经 olap4j 的 XMLA 驱动
 */
public class XMLADatabaseConnection implements Connection, MultiDatabaseConnection {
    public static final String XMLA_TAG = "XMLADatabaseAttr";
    /**
     * The driver is loaded by name in createConnection, so without the olap4j XMLA driver on the
     * classpath Class.forName throws ClassNotFoundException.
     */
    private static final String DRIVER = "org.olap4j.driver.xmla.XmlaOlap4jDriver";

    private String url = "";
    private String catalog = "";
    private String user = "";
    private String password = "";
    private String xmlaDatabaseName = "";

    public XMLADatabaseConnection() {
    }

    /**
     * @param xmlaDatabaseName 服务器类型, XMLADefPane.XMLAType 的值之一
     */
    public XMLADatabaseConnection(String url, String catalog, String user, String password, String xmlaDatabaseName) {
        this.url = url;
        this.catalog = catalog;
        this.user = user;
        this.password = password;
        this.xmlaDatabaseName = xmlaDatabaseName;
    }

    public String getXmlaDatabaseName() {
        return xmlaDatabaseName;
    }

    public void readXML(XMLableReader reader) {
        // Missing attributes read as empty strings, matching the field defaults.
        if (reader.isChildNode() && XMLA_TAG.equals(reader.getTagName())) {
            url = reader.getAttrAsString("url", "");
            catalog = reader.getAttrAsString("catalog", "");
            user = reader.getAttrAsString("user", "");
            // The password is held decoded in memory and only encoded when written back by
            // writeXML.
            password = CodeUtils.passwordDecode(reader.getAttrAsString("password", ""));
            xmlaDatabaseName = reader.getAttrAsString("type", "");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XMLA_TAG).attr("url", url).attr("catalog", catalog).attr("user", user)
                .attr("password", CodeUtils.passwordEncode(password)).attr("type", xmlaDatabaseName).end();
    }

    public void testConnection() throws Exception {
        // Opening and closing one connection is the whole test; any failure is thrown to the
        // caller.
        createConnection().close();
    }

    public java.sql.Connection createConnection() throws Exception {
        Class.forName(DRIVER);
        // url and catalog go into the connection string as given: url U and catalog C give
        // "jdbc:xmla:Server=U;Catalog=C".
        return DriverManager.getConnection("jdbc:xmla:Server=" + url + ";Catalog=" + catalog, user, password);
    }

    private Cube getCube(OlapConnection conn, String cubeName) throws Exception {
        // Lookup is by cube name; an unknown name ends in an exception that the callers below log.
        return conn.getOlapSchema().getCubes().get(cubeName);
    }

    public String[] getAllCubes() throws Exception {
        OlapConnection conn = createConnection().unwrap(OlapConnection.class);
        try {
            List<String> names = new ArrayList<String>();
            for (Cube cube : conn.getOlapSchema().getCubes()) {
                names.add(cube.getName());
            }
            return names.toArray(new String[names.size()]);
        } finally {
            // The connection is always closed, and errors are thrown to the caller, unlike
            // getAllMeasures and getAllDimensions.
            conn.close();
        }
    }

    /**
     * @return 形如 Measures.Name 的度量名
     */
    public String[] getAllMeasures(String cubeName) {
        // Errors are logged and never thrown; the names collected so far are returned, possibly
        // none.
        List<String> names = new ArrayList<String>();
        try {
            OlapConnection conn = createConnection().unwrap(OlapConnection.class);
            for (Measure measure : getCube(conn, cubeName).getMeasures()) {
                // E.g. dimension "Measures" and measure "Sales" give "Measures.Sales".
                names.add(measure.getDimension().getName() + "." + measure.getName());
            }
            conn.close();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * 按深度排列: [0] 为维度名, 其后每层为带上层路径的层次名, 如 Region.Country, Region.Country.Province
     */
    public String[][] getAllDimensions(String cubeName) {
        List<List<String>> depths = new ArrayList<List<String>>();
        // Row 0 always exists, so the result has at least one row, empty when nothing was read.
        depths.add(new ArrayList<String>());
        try {
            OlapConnection conn = createConnection().unwrap(OlapConnection.class);
            for (Dimension dimension : getCube(conn, cubeName).getDimensions()) {
                // The measure dimension is skipped here; its members come from getAllMeasures.
                if (dimension.getDimensionType() == Dimension.Type.MEASURE) {
                    continue;
                }
                String path = dimension.getName();
                depths.get(0).add(path);
                int depth = 1;
                for (Level level : dimension.getDefaultHierarchy().getLevels()) {
                    // The All level is skipped, so depth 1 holds the first real level.
                    if (level.getLevelType() == Level.Type.ALL) {
                        continue;
                    }
                    path += "." + level.getName();
                    // Rows are added on demand, so the result is ragged: row k holds only
                    // dimensions with at least k levels, and positions in different rows need not
                    // belong to the same dimension.
                    if (depths.size() <= depth) {
                        depths.add(new ArrayList<String>());
                    }
                    depths.get(depth++).add(path);
                }
            }
            conn.close();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        String[][] result = new String[depths.size()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = depths.get(i).toArray(new String[depths.get(i).size()]);
        }
        return result;
    }

    public String getDriver() {
        return DRIVER;
    }

    public String getOriginalCharsetName() {
        return null;
    }

    public void setOriginalCharsetName(String name) {
    }

    public String getNewCharsetName() {
        return null;
    }

    public void setNewCharsetName(String name) {
    }

    public void addConnection(List<String> connections, String name, Class<? extends Connection>[] supportClasses) {
        for (Class<? extends Connection> supportClass : supportClasses) {
            // The name is added once if this class matches any of the supported classes.
            if (StableUtils.classInstanceOf(this.getClass(), supportClass)) {
                connections.add(name);
                break;
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // All fields are Strings, which are immutable, so the field-by-field copy is a full copy.
        return super.clone();
    }
}
