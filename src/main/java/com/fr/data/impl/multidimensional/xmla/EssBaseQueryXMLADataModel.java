package com.fr.data.impl.multidimensional.xmla;

import com.fr.general.FRLogger;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.general.data.TableDataException;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.FunctionProcessor;

import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.OlapStatement;
import org.olap4j.Position;

/**
 * Essbase query model over olap4j. Dimension and level names are cut to their first two
 * dot-separated parts.
 */
public class EssBaseQueryXMLADataModel extends XMLADataModel {

    private static boolean supportEssbase = true;

    static {
        // This is computed once when the class loads. When it is false, every initData call throws
        // RegistEditionException before any query runs.
        supportEssbase = (VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.ESSBASE.support());
    }

    /**
     * Axis 1 of the cell set is read as the row axis.
     */
    private int axisRows = 1;
    /**
     * 构造函数。
     *
     * @param connectionName 连接名称
     * @param mdxStatement   查询语句
     */
    public EssBaseQueryXMLADataModel(String connectionName, String mdxStatement, boolean isCustomData) {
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
        if (!supportEssbase) {
            throw new RegistEditionException(VT4FR.ESSBASE);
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
                CellSet cellset;
                String mdxStatement = getMdxStatement();
                try {
                    cellset = st.executeOlapQuery(mdxStatement);
                } catch (Exception ex) {
                    cellset = st.executeOlapQuery(getNoParentMemberMdx(mdxStatement,ex));
                }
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
            functionProcessor.recordFunction(ReportFunctionProcessor.ESSBASE);
        }
    }

    /**
     *选取成员用的是第二个到最后两个的时候，如果德是倒数第二个时表名，最后一个是维，要去掉表名
     */
    private String getNoParentMemberMdx(String mdxStatement, Exception ex) throws Exception{
        String on_columns = "on columns, {";
        String on_columns_end = "} on rows";
        int begin = mdxStatement.indexOf(on_columns);
        int end = mdxStatement.indexOf(on_columns_end);
        if(begin == -1 || end == -1)
            throw  ex;
        String mdx_begin = mdxStatement.substring(0,begin+on_columns.length());
        String mdx_end = mdxStatement.substring(end);
        String mdx_center = mdxStatement.substring(begin+on_columns.length(),end);
        String[] dims = mdx_center.split(",");
        StringBuilder sb = new StringBuilder();
        int len = dims.length;
        for (int i = 0; i < len; i++) {
            String dim = dims[i];
            String[] dims_part = dim.split("\\.");
            if(ArrayUtils.getLength(dims_part) >1){
                sb.append(dims_part[dims_part.length-2]).append(".").append(dims_part[dims_part.length-1]);
            } else {
                sb.append(dim);
            }
            if(i != len - 1){
                sb.append(",");
            }
        }
        return mdx_begin+sb.toString()+mdx_end;
    }


    /**
     * dimensionNum must not exceed the member count of the first row position. A level name with
     * fewer than three parts is kept whole; otherwise, "a.b.c" gives "a.b".
     */
    protected String[] getRowAxeNames(CellSet cellset, int dimensionNum) {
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
