package com.fr.data.impl.multidimensional.xmla;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.file.DatasourceManager;
import com.fr.general.RegistEditionException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import org.junit.BeforeClass;
import org.junit.Test;
import org.olap4j.CellSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class XMLATest {
    private static final XMLADatabaseConnection CONNECTION =
            new XMLADatabaseConnection("http://localhost/olap", "SalesDB", "admin", "secret", "SSAS");

    @BeforeClass
    public static void saveConnection() {
        DatasourceManager.getProviderInstance().putConnection("OLAP", CONNECTION);
    }

    private static String xml(XMLable object) {
        XMLPrintWriter writer = XMLPrintWriter.create().startTAG("Root");
        object.writeXML(writer);
        return writer.end().toString();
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
     * Behind the licence: the model's MDX run on its connection and the cell set handed to the model.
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
            assertEquals(rowAxeNames[0], model.getDimensionName(cellSet.getAxes().get(1).getPositions().get(0).getMembers().get(0).getLevel().getUniqueName()));
        } else {
            model.dealValueList(cellSet);
            assertEquals(Arrays.asList(rowAxeNames), Arrays.asList(model.getRowAxeNames(cellSet, 2)));
        }
        List<String> rows = new ArrayList<String>();
        for (Object[] row : model.getValueList()) {
            rows.add(Arrays.toString(row));
        }
        return rows;
    }

    @Test
    public void simpleQueryGivesTheCubesRowsForEachServerType() throws Exception {
        List<String> expected = Arrays.asList("[France, Food, 330.0, 70.0]", "[France, Drink, 345.0, 115.0]",
                "[Spain, Food, 175.0, 47.0]", "[Spain, Drink, 180.0, 75.0]");
        assertEquals(expected, run(simple(new SSASQueryXMLATableData()), "Spain", new String[]{"[Region].[Country]", "[Product].[Category]"}));
        assertEquals(expected, run(simple(new EssBaseQueryXMLATableData()), "Spain", new String[]{"Country", "Category"}));
        assertEquals(expected, run(simple(new SAPHANAQueryXMLATableData()), "Spain", new String[]{"Country", "Category"}));
        XMLATableData notIn = simple(new SSASQueryXMLATableData());
        notIn.setFilterStatement(new XMLATreeNodeField("Region.Country", 13, new Object[]{"France,Spain"}, new Integer[0]));
        assertEquals(Arrays.asList("[Italy, Food, 330.0, 63.0]", "[Italy, Drink, 465.0, 103.0]"),
                run(notIn, "Spain", new String[]{"[Region].[Country]", "[Product].[Category]"}));
    }

    @Test
    public void mdxModeFillsItsParameters() throws Exception {
        assertEquals(Arrays.asList("[Bread, 30.0]", "[Wine, 28.0]", "[Cheese, 33.0]", "[Water, 75.0]"),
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
