package com.fr.data.impl.multidimensional.xmla;

import com.fr.general.FRLogger;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.data.TableDataException;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.FunctionProcessor;

import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.OlapStatement;
import org.olap4j.Position;

/**
 * SAP HANA query model over olap4j. Level names are cut to their first two dot-separated parts.
 */
public class SAPHANAQueryXMLADataModel extends XMLADataModel {

    private static boolean supportHana = true;

    static {
        // This is computed once when the class loads. When it is false, every initData call throws
        // RegistEditionException before any query runs.
        supportHana = (VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.HANA.support());
    }

    private int axisRows = 1;
    /**
     * 构造函数。
     *
     * @param connectionName 连接名称
     * @param mdxStatement   查询语句
     */
    public SAPHANAQueryXMLADataModel(String connectionName, String mdxStatement, boolean isCustomData) {
        super(connectionName, mdxStatement, isCustomData);
    }

    @Override
    public void release() throws Exception {
        if (getValueList()!=null){
            clearValueList();
        }
    }

    /**
     * 初始化数据
     */
    protected void initData() throws TableDataException {
        if (!supportHana) {
            throw new RegistEditionException(VT4FR.HANA);
        }
        // A non-empty value list means the data is already loaded. release clears it, so the next
        // call queries again.
        if (!getValueList().isEmpty()) {
            return;
        }
        try {
            OlapConnection conn = getConnection(getConnectionName());
            try {
                OlapStatement st = conn.createStatement();
                // A failed query is not retried. It is logged and rethrown as TableDataException.
                CellSet cellset = st.executeOlapQuery(getMdxStatement());
                if (isCustomMdx()){
                    dealValueListWithCustom(cellset);
                }else{
                    dealValueList(cellset);
                }
                st.close();
            } finally {
                conn.close();
            }
        } catch (Exception ex) {
            FRLogger.getLogger().error(ex.getMessage());
            throw new TableDataException(ex.getMessage(), ex);
        }
        // Usage is recorded only after a fresh load. Cached calls return earlier and record
        // nothing.
        FunctionProcessor functionProcessor = ExtraClassManager.getInstance().getFunctionProcessor();
        if (functionProcessor != null) {
            functionProcessor.recordFunction(ReportFunctionProcessor.HANA);
        }
    }

    /**
     * 添加行轴名称方法
     * @param cellset 展开的结果集
     * @param dimensionNum 维度个数
     * @return 维度总个数的数组 rowAxe，如rowAxe{map,日期}
     */
    protected String[] getRowAxeNames(CellSet cellset, int dimensionNum) {
        // Axis 1 is taken as the row axis. dimensionNum must not exceed the member count of the
        // first row position. For example, "a.b" stays whole and "a.b.c.d" gives "a.b".
        CellSetAxis axis = cellset.getAxes().get(axisRows);
        Position position = getFirstRow(axis);
        String[] rowAxe = new String[dimensionNum];
        for (int i = 0; i < dimensionNum; i++) {
            StringBuilder sb = new StringBuilder();
            String name = position.getMembers().get(i).getLevel().getName();
            String[] names = name.split("\\.");
            if(names.length < 3){
                rowAxe[i] = sb.append(name).toString();
            }else {
                rowAxe[i] = sb.append(names[0]).append(".").append(names[1]).toString();
            }
        }
        return rowAxe;
    }

    /**
     * Uses the same rule as getRowAxeNames, so names built either way match.
     */
    protected String getDimensionName(String levelname) {
        StringBuilder sb = new StringBuilder();
        String[] names = levelname.split("\\.");
        if(names.length < 3){
           return levelname;
        }
        return sb.append(names[0]).append(".").append(names[1]).toString();
    }


}
