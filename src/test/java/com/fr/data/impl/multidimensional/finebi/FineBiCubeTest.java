package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.file.DatasourceManager;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.BiCubeServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class FineBiCubeTest {
    private static BiCubeServer server;
    private static FineBiCubeDatabaseConnection connection;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BiCubeServer(0, "admin", "secret");
        connection = new FineBiCubeDatabaseConnection("localhost", String.valueOf(server.getPort()), "webroot", "decision", "admin", "secret");
        DatasourceManager.getProviderInstance().putConnection("BI", connection);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    public static String xml(XMLable object) {
        XMLPrintWriter writer = XMLPrintWriter.create().startTAG("Root");
        object.writeXML(writer);
        return writer.end().toString();
    }

    static <T extends XMLable> T read(String xml, T object) throws Exception {
        XMLableReader.create(xml).readXMLObject(object);
        return object;
    }

    static List<List<Object>> rows(DataModel model) throws Exception {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        List<Object> names = new ArrayList<Object>();
        for (int c = 0; c < model.getColumnCount(); c++) {
            names.add(model.getColumnName(c));
        }
        rows.add(names);
        for (int r = 0; r < model.getRowCount(); r++) {
            List<Object> row = new ArrayList<Object>();
            for (int c = 0; c < model.getColumnCount(); c++) {
                row.add(model.getValueAt(r, c));
            }
            rows.add(row);
        }
        return rows;
    }

    @Test
    public void connectionTestsListsPackagesAndRoundTrips() throws Exception {
        connection.testConnection();
        assertEquals(Arrays.asList("Sales", "Hr"), Arrays.asList(connection.getAllCubes()));
        assertEquals("Datasource-Connection_successfully!", connection.connectMessage(true));
        FineBiCubeDatabaseConnection copy = read(xml(connection), new FineBiCubeDatabaseConnection());
        assertEquals(connection, copy);
        copy.setPassword("wrong");
        try {
            copy.testConnection();
            fail();
        } catch (Exception e) {
            assertEquals("ERROR_LOGIN", e.getMessage());
        }
        try {
            copy.getAllCubes();
            fail();
        } catch (Exception e) {
            assertEquals("Datasource-Connection_failed!", e.getMessage());
        }
        DatasourceManager.getProviderInstance().putConnection("WRONG", copy);
        FineBiCubeTableData data = tableData();
        data.setConnectionName("WRONG");
        try {
            data.createDataModel(Calculator.createCalculator()).getRowCount();
            fail();
        } catch (TableDataException e) {
            // the failure reaches the caller
        }
    }

    static XMLAListField filter(XMLATreeNodeField... fields) {
        XMLAListField list = new XMLAListField();
        for (XMLATreeNodeField field : fields) {
            list.addJoinField(new XMLAJoinField(0, field));
        }
        return list;
    }

    static FineBiCubeTableData tableData() {
        FineBiCubeTableData data = new FineBiCubeTableData();
        data.setConnectionName("BI");
        data.setCube("Sales");
        data.setSelectMeasure("trade.amount,trade.FR-Designer_Record-Number");
        data.setSelectDimension("trade.day.FR-Designer_Year");
        data.setQueryMode("FR-Designer_Simple_general");
        data.setParams(new Parameter[]{new Parameter("p", "60")});
        data.setFilterStatement(filter(
                new XMLATreeNodeField("trade.amount", 12, new Object[]{new Parameter("p"), 150.0}, new Integer[]{5, 5}),
                new XMLATreeNodeField("trade.region", 12, new Object[]{"East,West,South"}, new Integer[0]),
                new XMLATreeNodeField("trade.day", 12, new Object[]{DateUtils.string2Date("2023-01-01", false),
                        DateUtils.string2Date("2024-06-30", false)}, new Integer[]{5, 5})));
        return data;
    }

    @Test
    public void queryGivesTheRowsTheServerComputed() throws Exception {
        FineBiCubeTableData data = tableData();
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(new Parameter[]{new Parameter("p", 70)}));
        assertEquals(Arrays.asList(
                Arrays.<Object>asList("trade.amount", "trade.FR-Designer_Record-Number", "trade.day.FR-Designer_Year"),
                Arrays.<Object>asList(200.0, 2, "2023"),
                Arrays.<Object>asList(295.0, 3, "2024")), rows(data.createDataModel(calculator)));
        assertEquals(rows(data.createDataModel(calculator)).get(0), Arrays.<Object>asList(data.getColumnNames(null)));
    }

    private static int count(XMLATreeNodeField field, String dimension) throws Exception {
        FineBiCubeTableData data = tableData();
        data.setSelectMeasure("trade.FR-Designer_Record-Number");
        data.setSelectDimension(dimension);
        data.setFilterStatement(field);
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(new Parameter[]{new Parameter("p", 100)}));
        int count = 0;
        DataModel model = data.createDataModel(calculator);
        for (int r = 0; r < model.getRowCount(); r++) {
            count += (Integer) model.getValueAt(r, 0);
        }
        return count;
    }

    private static XMLATreeNodeField node(String field, int compare, Object... values) {
        return new XMLATreeNodeField(field, compare, values.length == 0 ? new Object[]{""} : values, new Integer[]{0, 0});
    }

    @Test
    public void everyKindOfConditionSelectsItsRows() throws Exception {
        assertEquals(5, count(node("trade.region", 13, "East,West"), "trade.region"));
        assertEquals(1, count(node("trade.region", 14), "trade.region"));
        assertEquals(11, count(node("trade.region", 15), "trade.region"));
        assertEquals(7, count(node("trade.region", 10, "st"), "trade.region"));
        assertEquals(5, count(node("trade.region", 11, "st"), "trade.region"));
        assertEquals(3, count(node("trade.region", 6, "S"), "trade.region"));
        assertEquals(1, count(node("trade.region", 8, "l"), "trade.region"));
        assertEquals(6, count(node("trade.amount", 13, 50.0, 120.0), "trade.region"));
        assertEquals(0, count(node("trade.amount", 14), "trade.region"));
        assertEquals(5, count(node("trade.amount", 12, new Formula("=p"), 1000.0), "trade.region"));
        assertEquals(1, count(node("trade.day", 14), "trade.region"));
        assertEquals(3, count(node("trade.day", 13, DateUtils.string2Date("2023-03-01", false), "2024-12-01"), "trade.region"));
        XMLAListField or = filter(node("trade.region", 14), node("trade.amount", 12, 199.0, 201.0));
        or.getJoinField(1).setJoin(1);
        assertEquals(2, count(or, "trade.region"));
        assertEquals(5, count(filter(node("trade.region", 13, "North"), node("trade.amount", 12, 100.0, 1000.0)), "trade.region"));
        assertEquals(5, count(read(xml(filter(node("trade.amount", 12, 100, 1000))), new XMLAListField()), "trade.region"));
        assertEquals(12, count(XMLATreeNodeField.EMPTY, "trade.day.FR-Designer_Quarter"));
    }

    @Test
    public void oddBoundsAndNamesKeepTheirMeaning() throws Exception {
        assertEquals(7, count(node("trade.amount", 12, "", 100L), "trade.region"));
        FineBiCubeTableData data = tableData();
        data.setFilterStatement(null);
        data.setSelectMeasure("trade.missing,trade.amount");
        assertEquals(Arrays.<Object>asList("trade.amount", "trade.day.FR-Designer_Year"),
                rows(data.createDataModel(Calculator.createCalculator())).get(0));
        data.setSelectDimension(null);
        assertEquals(1, rows(data.createDataModel(Calculator.createCalculator())).size());
        assertEquals(1, connection.createDimensions("trade", connection.getAllDimensions("Sales", "trade.amount")).length());
    }

    @Test
    public void dateGroupsByQuarterMonthAndWeek() throws Exception {
        FineBiCubeTableData data = tableData();
        data.setFilterStatement(null);
        data.setSelectDimension("trade.day.FR-Designer_Quarter,trade.day.FR-Designer_Month,trade.day.FR-Designer_Sche-Week");
        List<List<Object>> rows = rows(data.createDataModel(Calculator.createCalculator()));
        assertEquals(Arrays.<Object>asList(120.0, 1, "2023 Q1", "2023-02", "2023 W06"), rows.get(1));
    }

    @Test
    public void tableDataRoundTripsThroughXML() throws Exception {
        FineBiCubeTableData data = tableData();
        String xml = xml(data);
        FineBiCubeTableData copy = read(xml, new FineBiCubeTableData());
        assertEquals(xml, xml(copy));
        assertEquals("Sales", copy.getCube());
        assertEquals("trade.day.FR-Designer_Year", copy.getSelectDimension());
        assertEquals(data.getFilterStatement().toString(), copy.getFilterStatement().toString());
        assertEquals("60", copy.getParameters(null)[0].getValue());
    }
}
