package com.fr.design.plugin.mdnl;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.condition.XMLAJoinField;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.dialog.BasicPane;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.icombobox.UIComboBox;
import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * 过滤条件设置: 以 and/or 连接的条件列表. 值按文字输入, $name 为参数, =... 为公式,
 * 其余对数字字段为数字, 对日期字段为日期, 否则为文字.
 */
public class XMLAFilterPane extends BasicPane {
    private static final int NUMBER = 0;
    private static final int TEXT = 1;
    private static final int DATE = 3;
    private static final int XMLA = -1;
    private static final int[] RANGE_COMPARES = {XMLATreeNodeField.IN, XMLATreeNodeField.NOT_IN, 14, 15};
    private static final int[] TEXT_COMPARES = {XMLATreeNodeField.IN, XMLATreeNodeField.NOT_IN, 10, 11, 6, 8, 14, 15};
    private static final int[] XMLA_COMPARES = {XMLATreeNodeField.IN, XMLATreeNodeField.NOT_IN};

    private List<String> fieldNames = new ArrayList<String>();
    private List<Integer> fieldTypes = new ArrayList<Integer>();
    private UIComboBox joinComboBox = new UIComboBox(new String[]{"and", "or"});
    private UIComboBox fieldComboBox = new UIComboBox();
    private UIComboBox compareComboBox = new UIComboBox();
    private JTextField firstValue = new JTextField(8);
    private JCheckBox firstClosed = new JCheckBox("[", true);
    private JTextField secondValue = new JTextField(8);
    private JCheckBox secondClosed = new JCheckBox("]", true);
    private DefaultListModel<XMLAJoinField> conditions = new DefaultListModel<XMLAJoinField>();
    private JList<XMLAJoinField> conditionList = new JList<XMLAJoinField>(conditions);

    /**
     * FineBI: 包中所有表的字段
     */
    public XMLAFilterPane(FineBiCubeDatabaseConnection connection, String cube) {
        JSONArray tables = connection.getAllFields(cube);
        try {
            for (int i = 0; tables != null && i < tables.length(); i++) {
                JSONArray fields = tables.getJSONObject(i).getJSONArray("fields");
                for (int j = 0; j < fields.length(); j++) {
                    JSONObject field = fields.getJSONObject(j);
                    fieldNames.add(FineBiCubeDatabaseConnection.getEscapeName(field, "table_name") + "."
                            + FineBiCubeDatabaseConnection.getEscapeName(field, "field_name"));
                    fieldTypes.add(field.getInt("field_type"));
                }
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        initComponents();
    }

    /**
     * XMLA: 已选的维度
     */
    public XMLAFilterPane(XMLADatabaseConnection connection, String cube, String dimensions) {
        for (String dimension : dimensions.split(",")) {
            if (StringUtils.isNotBlank(dimension)) {
                fieldNames.add(dimension.trim());
                fieldTypes.add(XMLA);
            }
        }
        initComponents();
    }

    private void initComponents() {
        this.setLayout(new BorderLayout());
        for (String name : fieldNames) {
            fieldComboBox.addItem(name);
        }
        fieldComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                compareComboBox.removeAllItems();
                for (int compare : getCompares()) {
                    compareComboBox.addItem(XMLATreeNodeField.getCompareText(compare));
                }
            }
        });
        compareComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean range = isRange();
                secondValue.setEnabled(range);
                firstClosed.setEnabled(range);
                secondClosed.setEnabled(range);
                firstValue.setEnabled(getCompare() < 14);
            }
        });
        if (!fieldNames.isEmpty()) {
            fieldComboBox.setSelectedIndex(0);
        }
        UIButton addButton = new UIButton(Inter.getLocText("FR-Designer_Add"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addCondition();
            }
        });
        UIButton removeButton = new UIButton(Inter.getLocText("FR-Designer_Remove"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (conditionList.getSelectedIndex() >= 0) {
                    conditions.remove(conditionList.getSelectedIndex());
                }
            }
        });
        JPanel editPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
        editPane.add(joinComboBox);
        editPane.add(fieldComboBox);
        editPane.add(compareComboBox);
        editPane.add(firstClosed);
        editPane.add(firstValue);
        editPane.add(secondValue);
        editPane.add(secondClosed);
        editPane.add(addButton);
        editPane.add(removeButton);
        this.add(editPane, BorderLayout.NORTH);
        this.add(new JScrollPane(conditionList), BorderLayout.CENTER);
    }

    private int getFieldType() {
        int index = fieldComboBox.getSelectedIndex();
        return index < 0 ? XMLA : fieldTypes.get(index);
    }

    private int[] getCompares() {
        int type = getFieldType();
        return type == XMLA ? XMLA_COMPARES : type == TEXT ? TEXT_COMPARES : RANGE_COMPARES;
    }

    private int getCompare() {
        int index = compareComboBox.getSelectedIndex();
        return index < 0 ? XMLATreeNodeField.IN : getCompares()[index];
    }

    /**
     * 数字和日期字段的 in / not in 是一个范围
     */
    private boolean isRange() {
        return (getFieldType() == NUMBER || getFieldType() == DATE) && getCompare() < 14;
    }

    private Object parseValue(String text) {
        text = text.trim();
        if (text.startsWith("$")) {
            return new Parameter(text.substring(1).replaceAll("^\\{(.*)\\}$", "$1"));
        }
        if (text.startsWith("=")) {
            return new Formula(text);
        }
        if (getFieldType() == NUMBER) {
            return Double.valueOf(text);
        }
        Date date = getFieldType() == DATE ? DateUtils.string2Date(text, false) : null;
        return date == null ? text : date;
    }

    private void addCondition() {
        if (fieldComboBox.getSelectedItem() == null) {
            return;
        }
        int compare = getCompare();
        Object[] values = new Object[]{StringUtils.EMPTY};
        Integer[] compares = new Integer[0];
        if (isRange()) {
            values = new Object[]{parseValue(firstValue.getText()), parseValue(secondValue.getText())};
            compares = new Integer[]{firstClosed.isSelected() ? XMLATreeNodeField.CLOSED : XMLATreeNodeField.OPEN,
                    secondClosed.isSelected() ? XMLATreeNodeField.CLOSED : XMLATreeNodeField.OPEN};
        } else if (compare < 14) {
            values = new Object[]{parseValue(firstValue.getText())};
        }
        XMLATreeNodeField field = new XMLATreeNodeField(fieldComboBox.getSelectedItem(), compare, values, compares);
        conditions.addElement(new XMLAJoinField(joinComboBox.getSelectedIndex(), field));
    }

    /**
     * 显示已保存的过滤条件
     */
    public void populate(XMLATreeNodeField field) {
        conditions.clear();
        if (field == null || (field.isNode() && field.getFirstCompare() == null)) {
            return;
        }
        if (field.isNode()) {
            conditions.addElement(new XMLAJoinField(0, field));
        } else {
            for (int i = 0; i < ((XMLAListField) field).getJoinFieldCount(); i++) {
                conditions.addElement(((XMLAListField) field).getJoinField(i));
            }
        }
    }

    /**
     * @return 以 and/or 连接的条件, 没有条件时为 XMLATreeNodeField.EMPTY
     */
    public XMLATreeNodeField update() {
        if (conditions.isEmpty()) {
            return XMLATreeNodeField.EMPTY;
        }
        XMLAListField list = new XMLAListField();
        for (int i = 0; i < conditions.size(); i++) {
            list.addJoinField(conditions.get(i));
        }
        return list;
    }

    protected String title4PopupWindow() {
        return Inter.getLocText("FR-Designer_Filter_Conditions");
    }
}
