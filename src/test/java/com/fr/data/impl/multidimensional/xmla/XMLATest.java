package com.fr.data.impl.multidimensional.xmla;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.file.DatasourceManager;
import com.fr.general.RegistEditionException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.olap4j.CellSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fr.data.impl.multidimensional.finebi.FineBiCubeTest.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@SuppressWarnings("unchecked")
public class XMLATest {
    private static final XMLADatabaseConnection CONNECTION =
            new XMLADatabaseConnection("http://localhost/olap", "SalesDB", "admin", "secret", "SSAS");

    @BeforeClass
    public static void saveConnection() {
        DatasourceManager.getProviderInstance().putConnection("OLAP", CONNECTION);
    }

    @Test
    public void connectionListsCubesMeasuresAndLevels() throws Exception {
        CONNECTION.testConnection();
        assertEquals(Arrays.asList("Sales"), Arrays.asList(CONNECTION.getAllCubes()));
        assertEquals(Arrays.asList("Measures.Amount", "Measures.Quantity"), Arrays.asList(CONNECTION.getAllMeasures("Sales")));
        assertEquals("[[Region, Product], [Region.Country, Product.Category], [Region.Country.City, Product.Category.Item]]",
                Arrays.deepToString(CONNECTION.getAllDimensions("Sales")));
        XMLADatabaseConnection copy = new XMLADatabaseConnection();
        XMLableReader.create(xml(CONNECTION)).readXMLObject(copy);
        assertEquals(xml(CONNECTION), xml(copy));
        copy.testConnection();
        try {
            new XMLADatabaseConnection("http://localhost/olap", "Other", "admin", "secret", "SSAS").testConnection();
            fail();
        } catch (Exception e) {
            assertEquals("Unknown catalog: Other", e.getMessage());
        }
    }

    private static XMLATableData simple(XMLATableData data) {
        data.setConnectionName("OLAP");
        data.setCube("Sales");
        data.setSelectMeasure("Measures.Amount,Measures.Quantity");
        data.setSelectDimension("Region.Country,Product.Category");
        data.setQueryMode("FR-Designer_Simple_general");
        XMLAListField filter = new XMLAListField();
        filter.addJoinField(new XMLAJoinField(0, new XMLATreeNodeField("Region.Country", 12,
                new Object[]{"France,${p}"}, new Integer[0])));
        data.setFilterStatement(filter);
        data.setParams(new Parameter[]{new Parameter("p", "Spain")});
        return data;
    }

    private static XMLATableData custom(XMLATableData data) {
        data.setConnectionName("OLAP");
        data.setQueryMode("FR-Designer_User-defined-MDX");
        data.setUserDefinedMdx("select {[Measures].[Quantity]} on columns, {[Product].[Item].Members} on rows"
                + " from [Sales] where ([Region].[Country].[${p}])");
        data.setParams(new Parameter[]{new Parameter("p", "France")});
        return data;
    }

    /**
     * Behind the licence: the model's MDX run on its connection and the cell set handed to the model; the row-axis
     * column names checked, the other column names returned before the rows.
     */
    private static List<String> run(XMLATableData data, String p, String[] rowAxeNames) throws Exception {
        Calculator calculator = Calculator.createCalculator();
        calculator.pushNameSpace(ParameterMapNameSpace.create(new Parameter[]{new Parameter("p", p)}));
        XMLADataModel model = (XMLADataModel) data.createDataModel(calculator);
        try {
            model.getRowCount();
            fail();
        } catch (RegistEditionException e) {
            // the licence refuses every server type
        }
        CellSet cellSet = model.getConnection(model.getConnectionName()).createStatement().executeOlapQuery(model.getMdxStatement());
        if (model.isCustomMdx()) {
            model.dealValueListWithCustom(cellSet);
        } else {
            model.dealValueList(cellSet);
        }
        Field field = XMLADataModel.class.getDeclaredField("columnNames");
        field.setAccessible(true);
        List<String> columns = (List<String>) field.get(model);
        assertEquals(Arrays.asList(rowAxeNames), columns.subList(0, rowAxeNames.length));
        List<String> rows = new ArrayList<String>();
        rows.add(columns.subList(rowAxeNames.length, columns.size()).toString());
        for (Object[] row : model.getValueList()) {
            rows.add(Arrays.toString(row));
        }
        return rows;
    }

    @Test
    public void simpleQueryGivesTheCubesRowsForEachServerType() throws Exception {
        List<String> expected = Arrays.asList("[Amount, Quantity]", "[France, Food, 330.0, 70.0]", "[France, Drink, 345.0, 115.0]",
                "[Spain, Food, 175.0, 47.0]", "[Spain, Drink, 180.0, 75.0]");
        assertEquals(expected, run(simple(new SSASQueryXMLATableData()), "Spain", new String[]{"[Region].[Country]", "[Product].[Category]"}));
        assertEquals(expected, run(simple(new EssBaseQueryXMLATableData()), "Spain", new String[]{"Country", "Category"}));
        assertEquals(expected, run(simple(new SAPHANAQueryXMLATableData()), "Spain", new String[]{"Country", "Category"}));
        XMLATableData notIn = simple(new SSASQueryXMLATableData());
        notIn.setFilterStatement(new XMLATreeNodeField("Region.Country", 13, new Object[]{"France,Spain"}, new Integer[0]));
        assertEquals(Arrays.asList("[Amount, Quantity]", "[Italy, Food, 330.0, 63.0]", "[Italy, Drink, 465.0, 103.0]"),
                run(notIn, "Spain", new String[]{"[Region].[Country]", "[Product].[Category]"}));
    }

    @Test
    public void filterConditionsJoinLeftToRightAndMayLeaveNoRows() throws Exception {
        XMLATableData data = simple(new SSASQueryXMLATableData());
        data.setSelectDimension("Region.Country.City,Product.Category");
        XMLAListField filter = new XMLAListField();
        filter.addJoinField(new XMLAJoinField(0, new XMLATreeNodeField("Region.Country.City", 12, new Object[]{"Paris,Rome"}, new Integer[0])));
        filter.addJoinField(new XMLAJoinField(1, new XMLATreeNodeField("Product.Category", 12, new Object[]{"Drink"}, new Integer[0])));
        data.setFilterStatement(filter);
        String[] names = {"[Region].[City]", "[Product].[Category]"};
        assertEquals(Arrays.asList("[Amount, Quantity]", "[Paris, Food, 120.0, 40.0]", "[Paris, Drink, 300.0, 25.0]",
                "[Rome, Food, 260.0, 33.0]", "[Rome, Drink, 410.0, 28.0]", "[Lyon, Drink, 45.0, 90.0]", "[Madrid, Drink, 150.0, 15.0]",
                "[Seville, Drink, 30.0, 60.0]", "[Milan, Drink, 55.0, 75.0]"), run(data, "Spain", names));
        filter.getJoinField(1).setJoin(0);
        assertEquals(Arrays.asList("[Amount, Quantity]", "[Paris, Drink, 300.0, 25.0]", "[Rome, Drink, 410.0, 28.0]"),
                run(data, "Spain", names));
        data = simple(new EssBaseQueryXMLATableData());
        data.setSelectDimension("Region.Country");
        assertTrue(((XMLADataModel) data.createDataModel(Calculator.createCalculator())).getMdxStatement()
                .contains("on columns, {[Region].[Country].[France], [Region].[Country].[Spain]} on rows"));
        data.setFilterStatement(new XMLATreeNodeField("Region.Country", 13, new Object[]{"France,Spain,Italy"}, new Integer[0]));
        assertEquals(Arrays.asList("[Amount, Quantity]"), run(data, "Spain", new String[]{"Country"}));
    }

    @Test
    public void mdxModeFillsItsParameters() throws Exception {
        assertEquals(Arrays.asList("[Quantity]", "[Bread, 30.0]", "[Wine, 28.0]", "[Cheese, 33.0]", "[Water, 75.0]"),
                run(custom(new EssBaseQueryXMLATableData()), "Italy", new String[]{"[Product].[Item]"}));
    }

    @Test
    public void tableDataRoundTripsThroughXMLInBothModes() throws Exception {
        XMLATableData[] datas = {simple(new SSASQueryXMLATableData()), custom(new SAPHANAQueryXMLATableData())};
        for (XMLATableData data : datas) {
            XMLATableData copy = data.getClass().newInstance();
            XMLableReader.create(xml(data)).readXMLObject(copy);
            assertEquals(xml(data), xml(copy));
            assertEquals(data.getUserDefinedMdx(), copy.getUserDefinedMdx());
            assertEquals(String.valueOf(data.getFilterStatement()), String.valueOf(copy.getFilterStatement()));
        }
    }
}
