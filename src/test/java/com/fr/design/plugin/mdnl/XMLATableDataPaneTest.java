package com.fr.design.plugin.mdnl;

import com.fr.base.Parameter;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeTableData;
import com.fr.data.impl.multidimensional.xmla.SSASQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLATableData;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;
import com.fr.design.fun.TableDataDefineProvider;
import com.fr.design.gui.itableeditorpane.UITableEditorPane;
import com.fr.file.DatasourceManager;
import com.fr.stable.ParameterProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import standin.BiCubeServer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import static com.fr.data.impl.multidimensional.finebi.FineBiCubeTest.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Exercises XMLATableDataPane and its dialogs against two connections saved under the names "BI"
 * and "OLAP", which the tests pick by name.
 */
public class XMLATableDataPaneTest {
    private static BiCubeServer server;
    private static FineBiCubeDatabaseConnection bi;
    private static XMLADatabaseConnection olap = new XMLADatabaseConnection("http://localhost/olap", "SalesDB", "a", "b", "SSAS");

    @BeforeClass
    public static void saveConnections() throws Exception {
        server = new BiCubeServer(0, "admin", "admin");
        // The port is read back from the running server, so this connection can only be built
        // after the server is created.
        bi = new FineBiCubeDatabaseConnection("localhost", String.valueOf(server.getPort()), "webroot", "decision", "admin", "admin");
        // With these two saved, the pane's connection box is expected to hold three entries.
        DatasourceManager.getProviderInstance().putConnection("BI", bi);
        DatasourceManager.getProviderInstance().putConnection("OLAP", olap);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Reads a field declared on the object's own class; getDeclaredField does not search
     * superclasses. The cast is unchecked, so a wrong type fails at the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    /**
     * Invokes a no-argument method declared on the object's own class; anything it throws arrives
     * wrapped in an InvocationTargetException.
     */
    private static void call(Object object, String name) throws Exception {
        Method method = object.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(object);
    }

    @Test
    public void pluginXmlOffersTheTypeAndItsPane() throws Exception {
        // Takes the first TableDataDefineProvider element of /plugin.xml on the test class path;
        // if there is none, item(0) is null and the next line fails.
        Element provider = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getClass().getResourceAsStream("/plugin.xml")).getElementsByTagName("TableDataDefineProvider").item(0);
        // Class.newInstance needs a public no-argument constructor on the provider, the pane and
        // the init class.
        TableDataDefineProvider define = (TableDataDefineProvider) Class.forName(provider.getAttribute("class")).newInstance();
        AbstractTableDataPane pane = define.appearanceForTableData().newInstance();
        pane.populateBean(define.classForInitTableData().newInstance());
        assertTrue(pane.updateBean() instanceof SSASQueryXMLATableData);
        assertEquals("FR-Designer_XMLA", define.nameForTableData());
    }

    @Test
    public void connectionSetsTheModeAndTheCubePopupLoadsItsCubes() throws Exception {
        XMLATableDataPane pane = new XMLATableDataPane();
        JComboBox connections = get(pane, "connectionComboBox");
        JComboBox types = get(pane, "typeComboBox");
        FRXMLATreeComboBox cubes = get(pane, "cubeComboBox");
        assertEquals(3, connections.getItemCount());
        connections.setSelectedItem("BI");
        // With BI chosen and no cube picked yet, the cube is null and the type box is hidden with
        // a single item.
        assertNull(pane.updateBean().getCube());
        assertFalse(types.isVisible());
        assertEquals(1, types.getItemCount());
        cubes.firePopupMenuWillBecomeVisible();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) cubes.getTree().getModel().getRoot();
        // Waits at most 50 × 100 ms = 5 s for the root to have two children with Hr as the last
        // leaf; the assert below fails if it is not there by then.
        for (int i = 0; i < 50 && (root.getChildCount() != 2 || !"Hr".equals(String.valueOf(root.getLastLeaf()))); i++) {
            Thread.sleep(100);
        }
        assertEquals("Hr", String.valueOf(root.getLastLeaf()));
        cubes.setSelectedItem(new TreePath(((DefaultMutableTreeNode) root.getLastLeaf()).getPath()));
        assertEquals("Hr", cubes.getSelectedObject());
        assertEquals(2, cubes.getSelectedIndex());
        assertTrue(((JButton) get(pane, "columnSetButton")).isEnabled());
        connections.setSelectedItem("OLAP");
        assertTrue(types.isVisible());
        assertEquals(2, types.getItemCount());
        assertEquals("Sales", olap.getAllCubes()[0]);
    }

    @Test
    public void measureAndDimensionDialogsRestoreTheirChecks() {
        String[][] cases = {{"trade.amount,trade.FR-Designer_Record-Number", null}, {"Measures.Quantity", null},
                {"trade.region,trade.day.FR-Designer_Quarter", "trade.amount"}, {"Region.Country.City,Product.Category.Item", null},
                {"A.C.F", null}};
        // Rows of differing length and depth, so the three-level name A.C.F must be restored from
        // the last row.
        XMLADatabaseConnection ragged = new XMLADatabaseConnection() {
            public String[][] getAllDimensions(String cubeName) {
                return new String[][]{{"A", "B"}, {"X.Y", "A.C", "B.E"}, {"A.C.F"}};
            }
        };
        // Dimension panes sit in an XMLAMeasurePane array, so pane i is populated with cases[i][0]
        // and must give back exactly that text.
        XMLAMeasurePane[] panes = {new XMLAMeasurePane(bi, "Sales"), new XMLAMeasurePane(olap, "Sales"),
                new XMLADimensionPane(bi, "Sales", "trade.amount"), new XMLADimensionPane(olap, "Sales"), new XMLADimensionPane(ragged, "Sales")};
        for (int i = 0; i < panes.length; i++) {
            panes[i].populate(cases[i][0]);
            assertEquals(cases[i][0], panes[i].update());
        }
    }

    @Test
    public void filterDialogAddsConditionsAndShowsSavedOnes() throws Exception {
        XMLAFilterPane filter = new XMLAFilterPane(bi, "Sales");
        ((JComboBox) get(filter, "joinComboBox")).setSelectedItem("or");
        ((JComboBox) get(filter, "fieldComboBox")).setSelectedItem("trade.amount");
        ((JTextField) get(filter, "firstValue")).setText("${p}");
        ((JTextField) get(filter, "secondValue")).setText("=q");
        // The compare box is left at its default here, which the expected text shows as in.
        call(filter, "addCondition");
        ((JComboBox) get(filter, "fieldComboBox")).setSelectedItem("trade.day");
        ((JComboBox) get(filter, "compareComboBox")).setSelectedItem("not in");
        ((JTextField) get(filter, "firstValue")).setText("2024-01-01");
        ((JTextField) get(filter, "secondValue")).setText("2024-12-31");
        call(filter, "addCondition");
        XMLATreeNodeField field = filter.update();
        // The or chosen once also joins the second condition; the two spaces after or are part of
        // the expected text.
        assertEquals("trade.amount in [${p}, =q] or  trade.day not in [2024-01-01, 2024-12-31]", field.toString());
        // A different connection and a third argument must not change what populate followed by
        // update gives back.
        XMLAFilterPane reopened = new XMLAFilterPane(olap, "Sales", "Region.Country");
        reopened.populate(field);
        assertEquals(field.toString(), reopened.update().toString());
        reopened.populate(XMLATreeNodeField.EMPTY);
        // EMPTY must come back as the same instance, not as an equal copy.
        assertSame(XMLATreeNodeField.EMPTY, reopened.update());
    }

    @Test
    public void refreshTakesParametersFromTheTextsAndKeepsTheirValues() throws Exception {
        XMLATableDataPane pane = new XMLATableDataPane();
        ((JTextComponent) get(pane, "measurePane")).setText("trade.amount");
        ((JTextComponent) get(pane, "filterEditPane")).setText("trade.amount in [${p}, 100]");
        UITableEditorPane<ParameterProvider> parameters = get(pane, "parametersPane");
        // Collects ${p} from the measure and filter texts; the value set on the next line must
        // survive a second refresh.
        call(pane, "refresh");
        parameters.update().get(0).setValue("7");
        call(pane, "refresh");
        List<ParameterProvider> list = parameters.update();
        assertEquals("p", list.get(0).getName());
        assertEquals("7", list.get(0).getValue());
        ((JTextComponent) get(pane, "MDXPane")).setText("select {[Measures].[${m}]} on columns from [Sales]");
        // MDX mode keeps its own parameter table, separate from parametersPane.
        call(pane, "refreshMDX");
        assertEquals("m", ((UITableEditorPane<ParameterProvider>) get(pane, "parametersPaneForMDX")).update().get(0).getName());
    }

    /**
     * Builds a simple-mode table data on cube Sales and dimension Region.Country, with one filter
     * on ${p} whose parameter value is Spain.
     */
    private static <T extends MultiDimensionTableData> T simple(T data, String connection, String measure) {
        data.setConnectionName(connection);
        data.setCube("Sales");
        data.setSelectMeasure(measure);
        data.setSelectDimension("Region.Country");
        data.setQueryMode("FR-Designer_Simple_general");
        XMLAListField filter = new XMLAListField();
        filter.addJoinField(new XMLAJoinField(0, new XMLATreeNodeField("Region.Country", 12, new Object[]{new Parameter("p")}, new Integer[0])));
        data.setFilterStatement(filter);
        data.setParams(new Parameter[]{new Parameter("p", "Spain")});
        return data;
    }

    @Test
    public void updateAfterPopulateGivesTheSameTableData() throws Exception {
        XMLATableData mdx = new SSASQueryXMLATableData();
        mdx.setConnectionName("OLAP");
        mdx.setQueryMode("FR-Designer_User-defined-MDX");
        mdx.setUserDefinedMdx("select {[Measures].[Amount]} on columns from [Sales] where ([Region].[Country].[${p}])");
        mdx.setParams(new Parameter[]{new Parameter("p", "Italy")});
        MultiDimensionTableData[] datas = {simple(new FineBiCubeTableData(), "BI", "trade.amount"),
                simple(new SSASQueryXMLATableData(), "OLAP", "Measures.Amount"), mdx};
        for (MultiDimensionTableData data : datas) {
            XMLATableDataPane pane = new XMLATableDataPane();
            pane.populateBean(data);
            // Populating and then updating must give the same XML for each kind of table data.
            assertEquals(xml(data), xml(pane.updateBean()));
            ((FRXMLATreeComboBox) get(pane, "cubeComboBox")).setSelectedItem("Hr");
            // Choosing another cube drops the filter statement.
            assertNull(pane.updateBean().getFilterStatement());
        }
    }
}
