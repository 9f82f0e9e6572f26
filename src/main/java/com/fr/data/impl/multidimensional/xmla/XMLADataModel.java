package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.AbstractDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.data.TableDataException;

import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.OlapException;
import org.olap4j.Position;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Member;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * XMLA 查询结果: 行轴成员各占一列, 列轴每个位置一列, 行轴每个位置一行
 */
public abstract class XMLADataModel extends AbstractDataModel {
    private String connectionName;
    private String mdxStatement;
    private boolean isCustomData;
    private List<String> columnNames = new ArrayList<String>();
    private List<Object[]> valueList = new ArrayList<Object[]>();

    public XMLADataModel(String connectionName, String mdxStatement, boolean isCustomData) {
        this.connectionName = connectionName;
        this.mdxStatement = mdxStatement;
        this.isCustomData = isCustomData;
    }

    /**
     * 打开该名称的 XMLA 连接
     */
    protected OlapConnection getConnection(String name) throws Exception {
        XMLADatabaseConnection connection = (XMLADatabaseConnection) DatasourceManager.getProviderInstance().getConnection(name);
        return connection.createConnection().unwrap(OlapConnection.class);
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getMdxStatement() {
        return mdxStatement;
    }

    public boolean isCustomMdx() {
        return isCustomData;
    }

    public List<Object[]> getValueList() {
        return valueList;
    }

    /**
     * Both lists are cleared together so a later initData rebuilds names and rows as a matching
     * pair.
     */
    public void clearValueList() {
        valueList.clear();
        columnNames.clear();
    }

    protected abstract void initData() throws TableDataException;

    protected abstract String[] getRowAxeNames(CellSet cellset, int dimensionNum);

    protected abstract String getDimensionName(String levelname);

    /**
     * 普通查询的结果, 行轴列名由 getRowAxeNames 给出
     */
    protected void dealValueList(CellSet cellset) {
        dealValueList(cellset, false);
    }

    /**
     * 自定义 MDX 的结果, 行轴列名由 getDimensionName 给出
     */
    protected void dealValueListWithCustom(CellSet cellset) {
        dealValueList(cellset, true);
    }

    private void dealValueList(CellSet cellset, boolean isCustom) {
        // Only column names are cleared here; rows already in valueList stay, so callers call
        // clearValueList first to avoid duplicate rows.
        columnNames.clear();
        List<CellSetAxis> axes = cellset.getAxes();
        List<Position> columns = axes.get(0).getPositions();
        // With only a column axis, one null row stands for the single result row, and cells are
        // then addressed by column position alone.
        List<Position> rows = axes.size() > 1 ? axes.get(1).getPositions() : Collections.<Position>singletonList(null);
        Position first = axes.size() > 1 ? getFirstRow(axes.get(1)) : null;
        // Row-axis members give the leading name columns, e.g. 2 row members and 3 column
        // positions give 5 values per row.
        int dimensionNum = first == null ? 0 : first.getMembers().size();
        if (isCustom) {
            for (int i = 0; i < dimensionNum; i++) {
                columnNames.add(getDimensionName(first.getMembers().get(i).getLevel().getUniqueName()));
            }
        } else if (dimensionNum > 0) {
            columnNames.addAll(Arrays.asList(getRowAxeNames(cellset, dimensionNum)));
        }
        for (Position column : columns) {
            columnNames.add(getMemberNames(column));
        }
        for (Position row : rows) {
            Object[] values = new Object[dimensionNum + columns.size()];
            for (int i = 0; i < dimensionNum; i++) {
                values[i] = row.getMembers().get(i).getName();
            }
            for (int i = 0; i < columns.size(); i++) {
                Position[] coordinates = row == null ? new Position[]{columns.get(i)} : new Position[]{columns.get(i), row};
                values[dimensionNum + i] = cellset.getCell(coordinates).getValue();
            }
            valueList.add(values);
        }
    }

    /**
     * 行轴的第一个位置; 行轴为空时, 由 MDX 中行轴各层次所用层级的第一个成员组成, 以得到列名
     */
    protected Position getFirstRow(CellSetAxis axis) {
        if (!axis.getPositions().isEmpty()) {
            return axis.getPositions().get(0);
        }
        final List<Member> members = new ArrayList<Member>();
        try {
            for (Hierarchy hierarchy : axis.getAxisMetaData().getHierarchies()) {
                for (Level level : hierarchy.getLevels()) {
                    // Per hierarchy, the first level whose unique name appears in the MDX text
                    // adds one member; hierarchies with no match add none, so there can be fewer
                    // members than hierarchies.
                    if (mdxStatement.contains(level.getUniqueName())) {
                        members.add(level.getMembers().get(0));
                        break;
                    }
                }
            }
        } catch (OlapException e) {
            // The metadata failure is rethrown unchecked, so the whole result build stops.
            throw new RuntimeException(e);
        }
        return new Position() {
            public List<Member> getMembers() {
                return members;
            }

            public int getOrdinal() {
                return 0;
            }
        };
    }

    private String getMemberNames(Position position) {
        StringBuilder sb = new StringBuilder();
        for (Member member : position.getMembers()) {
            // Member names are joined with dots, e.g. members 2020 and Q1 give "2020.Q1".
            sb.append(sb.length() == 0 ? "" : ".").append(member.getName());
        }
        return sb.toString();
    }

    public int getColumnCount() throws TableDataException {
        // Each accessor calls initData first so names and rows exist before any read.
        initData();
        return columnNames.size();
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        initData();
        return columnNames.get(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        initData();
        return valueList.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        initData();
        return valueList.get(rowIndex)[columnIndex];
    }
}
