/*
 * Provides the designer pane for editing a multidimensional table data bean that reads from either
 * a FineBI cube connection or an XMLA connection. Choosing a connection sets the shared
 * `connection` and `isFineBI` state, which every later dialog, populate and update step reads. In
 * simple mode the cube is picked from a tree combo box that loads its cubes on a background
 * thread. Measures, dimensions and filter are then set in that order through dialogs, and each one
 * enables the next button. In user-defined mode a typed MDX text has its own parameter table.
 * `populateBean` fills the widgets from a bean, and `updateBean` builds a new bean whose subtype
 * follows the connection.
 */
package com.fr.design.plugin.mdnl;

import com.fr.base.BaseUtils;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.MultiDatabaseConnection;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeTableData;
import com.fr.data.impl.multidimensional.xmla.EssBaseQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.SAPHANAQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.SSASQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLATableData;
import com.fr.design.actions.UpdateAction;
import com.fr.design.border.UIRoundedBorder;
import com.fr.design.constants.UIConstants;
import com.fr.design.data.datapane.preview.PreviewTablePane;
import com.fr.design.data.datapane.sqlpane.SQLEditPane;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;
import com.fr.design.data.tabledata.tabledatapane.FormatExplanationPane;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.design.gui.ibutton.UIButton;
import com.fr.design.gui.icombobox.UIComboBox;
import com.fr.design.gui.icombobox.UIComboBoxRenderer;
import com.fr.design.gui.icontainer.UIScrollPane;
import com.fr.design.gui.ilable.UILabel;
import com.fr.design.gui.itableeditorpane.ParameterTableModel;
import com.fr.design.gui.itableeditorpane.UITableEditAction;
import com.fr.design.gui.itableeditorpane.UITableEditorPane;
import com.fr.design.gui.itoolbar.UIToolbar;
import com.fr.design.gui.itree.refreshabletree.ExpandMutableTreeNode;
import com.fr.design.menu.SeparatorDef;
import com.fr.design.menu.ShortCut;
import com.fr.design.menu.ToolBarDef;
import com.fr.file.DatasourceManager;
import com.fr.file.DatasourceManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * 普通界面配置参数:
 * 选择模型 cube combo box
 * 选择维度 row dimension text area
 * 选择指标 column measure text area
 * 过滤维度 filter conditions panel
 * <p>
 * 自定义表达式界面：
 * mdx表达式 edit area
 */

public class XMLATableDataPane extends AbstractTableDataPane<MultiDimensionTableData> {

	/**
	 * Holds the connection names from `initXMLAComboBoxData`. Its action listener touches
	 * `typeComboBox` and `columnTitlePane`, which are created after it, so no selection may be
	 * made on it before `setCenterPane` has finished.
	 */
	private UIComboBox connectionComboBox;
	/**
	 * Index 0 selects the general card and index 1 the MDX card. Its items are the localized
	 * `QueryType` values, and these same strings are stored as the bean's query mode.
	 */
	private UIComboBox typeComboBox;
	private UILabel typeLabel;
	/**
	 * Its tree holds one child under the root per cube, and is refilled each time the popup opens.
	 */
	private FRXMLATreeComboBox cubeComboBox;
	private SQLEditPane measurePane;    // 选择指标 measure
	private SQLEditPane dimensionPane;        // 选择维度 dimension
	private SQLEditPane filterEditPane;        // 选择过滤器条件 filterEditPane
	private SQLEditPane MDXPane;        // 自定义mdx表达式
	private UITableEditorPane<ParameterProvider> parametersPane;
	private UITableEditorPane<ParameterProvider> parametersPaneForMDX;
	/**
	 * Set only by the connection combo listener. It is cast to `FineBiCubeDatabaseConnection` or
	 * `XMLADatabaseConnection` according to `isFineBI`, so the two must change together.
	 */
	private MultiDatabaseConnection connection;
	private UIButton columnSetButton;
	private UIButton rowSetButton;
	private UIButton filterButton;
	/**
	 * Kept as a field so its label can be swapped between the measure title and the index title
	 * when the connection kind changes.
	 */
	private JPanel columnTitlePane;

	/**
	 * Filter tree chosen in the filter dialog. Null means no filter has been set since the last
	 * cube change. `XMLATreeNodeField.EMPTY` means the dialog returned no condition.
	 */
	private XMLATreeNodeField field = null;

	/**
	 * Must list the same localized strings in the same order as `QueryType`, because
	 * `typeComboBox` starts with these items and is later matched against `QueryType` values.
	 */
	private static final String[] QUERYTYPE = new String[]{
			Inter.getLocText("FR-Designer_Simple_general"),
			Inter.getLocText("FR-Designer_User-defined-MDX")
	};

	/**
	 * Starts false, so until a connection is chosen `updateBean` takes the XMLA branch.
	 */
	private boolean isFineBI = false;

	/**
	 * Opens the measure dialog for the selected cube, using the dialog class that matches the
	 * connection kind.
	 */
	private ActionListener columnSetButtonAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// 根据连接类型显示不同界面
			final XMLAMeasurePane measure;
			// FineBI连接
			if (isFineBI) {
				// Assumes a cube is selected, which holds because this button is enabled only
				// after a cube selection.
				measure = new XMLAMeasurePane((FineBiCubeDatabaseConnection) connection,
						cubeComboBox.getSelectedObject().toString());
			} else {
				// xmla连接
				measure = new XMLAMeasurePane((XMLADatabaseConnection) connection,
						cubeComboBox.getSelectedObject().toString());
			}
			// Pre-fills the dialog from the current measure text so that reopening it edits the
			// earlier choice.
			measure.populate(measurePane.getText().trim());
			measure.showMediumWindow(SwingUtilities.getWindowAncestor(XMLATableDataPane.this),
					new DialogActionAdapter() {
				@Override
				public void doOk() {
					String s = measure.update();
					measurePane.setText(s);
					// Only a non-blank result enables the dimension button; a blank result leaves
					// that button as it was.
					if (StringUtils.isNotBlank(s)) {
						rowSetButton.setEnabled(true);
					}
				}
			}).setVisible(true);
		}
	};
	/**
	 * Opens the dimension dialog. The FineBI variant also receives the chosen measures, while the
	 * XMLA variant needs only connection and cube.
	 */
	private ActionListener rowSetButtonAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			final XMLADimensionPane dimension;
			if (isFineBI) {
				dimension = new XMLADimensionPane((FineBiCubeDatabaseConnection) connection,
						cubeComboBox.getSelectedObject().toString(), measurePane.getText().trim());
			} else {
				dimension = new XMLADimensionPane((XMLADatabaseConnection) connection,
						cubeComboBox.getSelectedObject().toString());
			}
			dimension.populate(dimensionPane.getText().trim());
			dimension.showMediumWindow(SwingUtilities.getWindowAncestor(XMLATableDataPane.this),
					new DialogActionAdapter() {
				@Override
				public void doOk() {
					String s = dimension.update();
					dimensionPane.setText(s);
					if (StringUtils.isNotBlank(s)) {
						filterButton.setEnabled(true);
					}
				}
			}).setVisible(true);
		}
	};
	/**
	 * Opens the filter dialog. The XMLA variant receives the chosen dimensions so the filter can
	 * build on them, while the FineBI variant does not.
	 */
	private ActionListener filterSetButtonAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			final XMLAFilterPane filter;
			if (isFineBI) {
				filter = new XMLAFilterPane((FineBiCubeDatabaseConnection) connection,
						cubeComboBox.getSelectedObject().toString());
			} else {
				filter = new XMLAFilterPane((XMLADatabaseConnection) connection,
						cubeComboBox.getSelectedObject().toString(), dimensionPane.getText());
			}
			// `field` may be null here when no filter was chosen since the last cube change.
			filter.populate(field);
			filter.showMediumWindow(SwingUtilities.getWindowAncestor(XMLATableDataPane.this),
					new DialogActionAdapter() {
				@Override
				public void doOk() {
					field = filter.update();
					// The `EMPTY` sentinel clears the text area instead of showing its string
					// form. `field` itself keeps the sentinel and still goes into the bean.
					String s = field != XMLATreeNodeField.EMPTY ? field.toString() : null;
					filterEditPane.setText(s);
				}
			}).setVisible(true);
		}
	};
	/**
	 * Shows a read-only explanation of MDX syntax; the adapter has no overridden hooks, so closing
	 * the dialog changes nothing.
	 */
	private ActionListener mdxFormatExplainButtonAction = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			new FormatExplanationPane(Inter.getLocText("FR-Designer_Format_explan"),
					Inter.getLocText("FR-Designer_MDX_Explain"), 12.0f)
					.showMediumWindow(SwingUtilities
							.getWindowAncestor(XMLATableDataPane.this), new DialogActionAdapter() {
							})
					.setVisible(true);
		}
	};
	/**
	 * Resolves the chosen name to a connection and reshapes the form for its kind. Both
	 * `populateBean` and the user's own choice rely on this to set `connection` and `isFineBI`.
	 */
	private ActionListener connectionComboBoxActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			DatasourceManagerProvider manager = DatasourceManager.getProviderInstance();
			connection = (MultiDatabaseConnection) manager.getConnection((String) connectionComboBox.getSelectedItem());
			// An unresolved name returns early and leaves `connection` and `isFineBI` at their
			// earlier values.
			if (connection == null) {
				return;
			}
			if (connection instanceof XMLADatabaseConnection) {
				// Remembers the current mode before the items are rebuilt, so switching between
				// two XMLA connections keeps simple or MDX mode.
				String selectedItem = (String) typeComboBox.getSelectedItem();
				typeComboBox.removeAllItems();
				typeComboBox.addItem(QueryType.Simple_general.getValue());
				typeComboBox.addItem(QueryType.User_defined.getValue());
				typeComboBox.setSelectedItem(selectedItem);
				typeLabel.setVisible(true);
				typeComboBox.setVisible(true);

				// With the query type label and combo visible, the connection combo keeps its
				// narrow width inside the 528-wide row.
				connectionComboBox.setPreferredSize(new Dimension(225, 25));
				columnTitlePane.removeAll();
				columnTitlePane.add(new UILabel(Inter.getLocText("FR-Designer_Column_Measure") + ":", UILabel.RIGHT), BorderLayout.NORTH);
				isFineBI = false;
			} else {
				// FineBI only supports the simple query, so the type combo is left with a single
				// item and hidden. This means the MDX card at index 1 can no longer be chosen.
				typeComboBox.removeAllItems();
				typeComboBox.addItem(Inter.getLocText("FR-Designer_Simple_general"));
				typeLabel.setVisible(false);
				typeComboBox.setVisible(false);

				// Widens the combo to fill the row space that the hidden type label and combo
				// used.
				connectionComboBox.setPreferredSize(new Dimension(523, 25));
				columnTitlePane.removeAll();
				columnTitlePane.add(new UILabel(Inter.getLocText("FR-Designer_Index") + ":", UILabel.RIGHT), BorderLayout.NORTH);
				isFineBI = true;
			}
		}
	};
	/**
	 * Reloads the cube list each time the cube popup opens, so a changed connection shows its own
	 * cubes.
	 */
	private PopupMenuListener popupMenuListener = new PopupMenuListener() {
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			// Fetching cubes goes through the connection, so it runs on a new thread instead of
			// blocking the event thread while the popup opens.
			new Thread() {
				@Override
				public void run() {
					calculateCube();
				}
			}.start();
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		}

		public void popupMenuCanceled(PopupMenuEvent e) {

		}
	};

	/**
	 * Render cube with blank icon
	 */
	TreeCellRenderer cubeTreeRenderer = new DefaultTreeCellRenderer() {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// Every node, leaf or not, gets the same blank icon, replacing the default folder and
			// leaf icons.
			setIcon(BaseUtils.readIcon("com/fr/design/images/m_insert/blank.gif"));
			return this;
		}
	};

	/**
	 * Shared by all instances because it is static. It draws combo entries that are tree paths by
	 * the text of their last node.
	 */
	public static UIComboBoxRenderer cubeCellRenderer = new UIComboBoxRenderer() {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// Values that are not a `TreePath` keep the text the superclass renderer gave them.
			if (value instanceof TreePath) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((TreePath) value).getLastPathComponent();

				if (node != null && node.getUserObject() != null) {
					// The leading space offsets the text from the combo's left edge.
					setText(" " + node.getUserObject().toString());
				} else {
					setText(null);
				}
			}
			return this;
		}
	};
	private ActionListener cubeComboBoxActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// A new cube invalidates earlier measures, dimensions and filter, so all three are
			// cleared and only the measure button is re-enabled; the row and filter buttons
			// then follow the order measure, dimension, filter.
			measurePane.setText("");
			dimensionPane.setText("");
			filterEditPane.setText("");
			field = null;
			columnSetButton.setEnabled(false);
			rowSetButton.setEnabled(false);
			filterButton.setEnabled(false);
			// A null selection leaves all three buttons disabled, so nothing can be set without a
			// cube.
			if (cubeComboBox.getSelectedObject() != null) {
				columnSetButton.setEnabled(true);
			}
		}
	};

	/**
	 * Puts the toolbar on top, with a 6-pixel gap and a gray bottom rule, and puts the query form
	 * below it.
	 */
	public XMLATableDataPane() {
		this.setLayout(new BorderLayout());


		JPanel basicPane = new JPanel(new BorderLayout());
		basicPane.add(setCenterPane());
		JPanel northPane = new JPanel(new BorderLayout(4, 4));

		northPane.add(createToolBar(), BorderLayout.CENTER);
		northPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0), BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY)));

		this.add(northPane, BorderLayout.NORTH);
		this.add(basicPane, BorderLayout.CENTER);
	}

	/**
	 * Builds the connection row and a card area holding the general and MDX forms.
	 */
	private JPanel setCenterPane() {
		JPanel centerPane = new JPanel();
		centerPane.setLayout(new BoxLayout(centerPane, BoxLayout.Y_AXIS));

		connectionComboBox = new UIComboBox(initXMLAComboBoxData());
		connectionComboBox.setPreferredSize(new Dimension(225, 25));
		connectionComboBox.addActionListener(connectionComboBoxActionListener);

		// Starts with both query types. The connection listener later rebuilds this list for the
		// chosen connection.
		typeComboBox = new UIComboBox(QUERYTYPE);
		typeComboBox.setPreferredSize(new Dimension(225, 25));
		// The tree starts with an empty root; the true flag is passed to `FRXMLATreeComboBox`
		// unchanged.
		cubeComboBox = new FRXMLATreeComboBox(new JTree(new DefaultMutableTreeNode()), cubeTreeRenderer, true);
		cubeComboBox.addPopupMenuListener(popupMenuListener);
		cubeComboBox.setRenderer(cubeCellRenderer);
		cubeComboBox.addActionListener(cubeComboBoxActionListener);

		JPanel connectPane = new JPanel(new FlowLayout(FlowLayout.LEADING));

		JPanel leftPane = new JPanel(new BorderLayout());
		UILabel connectName = new UILabel(Inter.getLocText(new String[]{"Database", "Connection"}) + ":", UILabel.RIGHT);
		connectName.setPreferredSize(new Dimension(75, 25));
		leftPane.add(connectName, BorderLayout.NORTH);

		JPanel rightPane = new JPanel(new BorderLayout(5, 0));
		rightPane.setPreferredSize(new Dimension(528, 25));
		typeLabel = new UILabel(Inter.getLocText("FR-Designer_Query_Type"));
		rightPane.add(connectionComboBox, BorderLayout.WEST);
		rightPane.add(typeLabel, BorderLayout.CENTER);
		rightPane.add(typeComboBox, BorderLayout.EAST);

		connectPane.add(leftPane);
		connectPane.add(rightPane);

		JPanel bottomPane = new JPanel();
		// CardLayout shows the first card added, the general form, until the type combo fires.
		final CardLayout cardLayout = new CardLayout();

		JPanel generalQueryPane = new JPanel();
		generalQueryPane.setLayout(new BoxLayout(generalQueryPane, BoxLayout.Y_AXIS));
		JPanel userDefinedQueryPane = new JPanel();
		userDefinedQueryPane.setLayout(new BoxLayout(userDefinedQueryPane, BoxLayout.Y_AXIS));

		setUserDefinedQuery(userDefinedQueryPane);
		setGeneralQueryPane(generalQueryPane);

		bottomPane.setLayout(cardLayout);
		bottomPane.add(generalQueryPane, "generalQueryPane");
		bottomPane.add(userDefinedQueryPane, "userDefinedQueryPane");

		// Wires the type combo only after both cards have been added under the names it shows.
		setTypeComboBox(bottomPane, cardLayout);

		centerPane.add(connectPane);
		centerPane.add(bottomPane);

		return centerPane;
	}

	/**
	 * Builds the cube row, the measure, dimension and filter rows, and the parameter table for
	 * simple mode.
	 */
	private void setGeneralQueryPane(JPanel parentPane) {
		// 设置选择指标组件
		measurePane = new SQLEditPane();
		// Read-only, because these texts only change through the set dialogs or `populatePane`,
		// which keeps them in step with the dialog state.
		measurePane.setEditable(false);
		measurePane.setSyntaxEditingStyle("text/sql");
		final UIScrollPane measureScrollPane = new UIScrollPane(measurePane);
		measureScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0));
		measureScrollPane.setPreferredSize(new Dimension(528, 60));
		// 设置选择维度组件
		dimensionPane = new SQLEditPane();
		dimensionPane.setEditable(false);
		dimensionPane.setSyntaxEditingStyle("text/sql");
		final UIScrollPane dimensionScrollPane = new UIScrollPane(dimensionPane);
		dimensionScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0));
		dimensionScrollPane.setPreferredSize(new Dimension(528, 60));
		// 设置过滤器条件组件
		filterEditPane = new SQLEditPane();
		filterEditPane.setEditable(false);
		filterEditPane.setSyntaxEditingStyle("text/sql");
		final UIScrollPane filterScrollPane = new UIScrollPane(filterEditPane);
		filterScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0));
		filterScrollPane.setPreferredSize(new Dimension(528, 120));

		JPanel choseCubePane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		setCubePane(choseCubePane);

		JPanel choseColumnPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		setColumnPane(choseColumnPane, measureScrollPane);

		JPanel choseRowPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		setRowPane(choseRowPane, dimensionScrollPane);

		JPanel filterConditionPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		setFilterPane(filterConditionPane, filterScrollPane);

		ParameterTableModel model = new ParameterTableModel() {
			@Override
			public UITableEditAction[] createAction() {
				// Adds the refresh action to the default table actions so parameters can be
				// re-read from the measure, dimension and filter texts.
				return ArrayUtils.add(super.createDBTableAction(), new RefreshAction());
			}
		};

		parametersPane = new UITableEditorPane<ParameterProvider>(model);
		parametersPane.setPreferredSize(new Dimension(600, 100));

		parentPane.add(choseCubePane);
		parentPane.add(choseColumnPane);
		parentPane.add(choseRowPane);
		parentPane.add(filterConditionPane);
		parentPane.add(parametersPane);
	}

	/**
	 * Builds the MDX form. Its text stays editable and it has a parameter table separate from
	 * simple mode, so switching modes keeps both sets of parameters.
	 */
	private void setUserDefinedQuery(JPanel parentPane) {
		MDXPane = new SQLEditPane();
		MDXPane.setSyntaxEditingStyle("text/sql");
		final UIScrollPane mdxScrollPane = new UIScrollPane(MDXPane);
		mdxScrollPane.setBorder(new UIRoundedBorder(UIConstants.LINE_COLOR, 1, 0));
		mdxScrollPane.setPreferredSize(new Dimension(528, 300));

		JPanel mdxPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
		// mdx文本框
		JPanel leftPane = new JPanel(new BorderLayout());
		leftPane.setPreferredSize(new Dimension(75, 300));
		leftPane.add(new UILabel("MDX:", UILabel.RIGHT), BorderLayout.NORTH);
		mdxPane.add(leftPane);

		mdxPane.add(mdxScrollPane);
		// mdx表达式特殊字符的介绍按钮
		UIButton mdxFormatExplainButton = new UIButton(Inter.getLocText("FR-Designer_Format_explan"));
		mdxFormatExplainButton.addActionListener(mdxFormatExplainButtonAction);

		JPanel explainPane = new JPanel(new BorderLayout());
		explainPane.setPreferredSize(new Dimension(75, 300));

		explainPane.add(mdxFormatExplainButton, BorderLayout.NORTH);
		mdxPane.add(explainPane);

		ParameterTableModel model = new ParameterTableModel() {
			@Override
			public UITableEditAction[] createAction() {
				// This refresh re-reads parameters from the MDX text only.
				return ArrayUtils.add(super.createDBTableAction(), new RefreshMDXAction());
			}
		};
		parametersPaneForMDX = new UITableEditorPane<ParameterProvider>(model);
		parametersPaneForMDX.setPreferredSize(new Dimension(600, 100));

		parentPane.add(mdxPane);
		parentPane.add(parametersPaneForMDX);
	}

	/**
	 * The index checks follow the order of `QUERYTYPE` and of the items added for XMLA
	 * connections. Index -1, seen while the items are rebuilt, changes no card.
	 */
	private void setTypeComboBox(final JPanel bottomPane, final CardLayout cardLayout) {
		typeComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedIndex = typeComboBox.getSelectedIndex();
				if (selectedIndex == 0) {
					cardLayout.show(bottomPane, "generalQueryPane");
				} else if (selectedIndex == 1) {
					cardLayout.show(bottomPane, "userDefinedQueryPane");
				}
				bottomPane.setVisible(true);
			}
		});
	}

	/**
	 * Lays out the cube row with the same 75-pixel label column and 528-pixel field column as the
	 * other rows.
	 */
	private void setCubePane(JPanel panel) {
		JPanel cubeNamePane = new JPanel(new BorderLayout());
		JPanel cubeComboBoxPane = new JPanel(new BorderLayout());
		cubeComboBoxPane.setPreferredSize(new Dimension(528, 25));
		UILabel cubeLabel = new UILabel("cube:", UILabel.RIGHT);
		cubeNamePane.setPreferredSize(new Dimension(75, 30));
		cubeNamePane.add(cubeLabel, BorderLayout.NORTH);

		cubeComboBoxPane.add(cubeComboBox, BorderLayout.CENTER);

		panel.add(cubeNamePane);
		panel.add(cubeComboBoxPane);
	}

	/**
	 * The measure button starts disabled and is enabled only after a cube is chosen.
	 */
	private void setColumnPane(JPanel panel, UIScrollPane scrollPane) {
		columnTitlePane = new JPanel(new BorderLayout());
		columnTitlePane.setPreferredSize(new Dimension(75, 60));
		columnTitlePane.add(new UILabel(Inter.getLocText("FR-Designer_Column_Measure") + ":", UILabel.RIGHT), BorderLayout.NORTH);
		panel.add(columnTitlePane);
		panel.add(scrollPane);
		columnSetButton = new UIButton(Inter.getLocText("FR-Designer_Set"));
		columnSetButton.addActionListener(columnSetButtonAction);
		columnSetButton.setEnabled(false);
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setPreferredSize(new Dimension(75, 60));
		buttonPanel.add(columnSetButton, BorderLayout.NORTH);
		panel.add(buttonPanel);
	}

	private void setRowPane(JPanel panel, UIScrollPane scrollPane) {
		JPanel rowNamePane = new JPanel(new BorderLayout());
		rowNamePane.setPreferredSize(new Dimension(75, 60));
		rowNamePane.add(new UILabel(Inter.getLocText("FR-Designer_Row_Dimension") + ":", UILabel.RIGHT), BorderLayout.NORTH);
		panel.add(rowNamePane);
		panel.add(scrollPane);
		rowSetButton = new UIButton(Inter.getLocText("FR-Designer_Set"));
		rowSetButton.addActionListener(rowSetButtonAction);
		rowSetButton.setEnabled(false);
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setPreferredSize(new Dimension(75, 60));
		buttonPanel.add(rowSetButton, BorderLayout.NORTH);
		panel.add(buttonPanel);
	}

	/**
	 * The filter row is twice the height of the measure and dimension rows, matching its 120-pixel
	 * text area.
	 */
	private void setFilterPane(JPanel panel, UIScrollPane scrollPane) {
		JPanel filterNamePane = new JPanel(new BorderLayout());
		filterNamePane.setPreferredSize(new Dimension(75, 120));
		filterNamePane.add(new UILabel(Inter.getLocText("FR-Designer_Filter_Conditions") + ":", UILabel.RIGHT), BorderLayout.NORTH);
		filterButton = new UIButton(Inter.getLocText("FR-Designer_Set"));
		filterButton.addActionListener(filterSetButtonAction);
		filterButton.setEnabled(false);
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setPreferredSize(new Dimension(75, 120));
		buttonPanel.add(filterButton, BorderLayout.NORTH);
		panel.add(filterNamePane);
		panel.add(scrollPane);
		panel.add(buttonPanel);
	}

	/**
	 * 初始化时，获取FineBI和XMLA类型的数据连接名
	 *
	 * @return 连接名数组，第一项为空
	 */
	private String[] initXMLAComboBoxData() {
		// Lists the configured connections that are FineBI cube or XMLA connections. Each
		// connection's `addConnection` is given the list, its name and the two accepted classes.
		DatasourceManagerProvider manager = DatasourceManager.getProviderInstance();
		Iterator it = manager.getConnectionNameIterator();
		List<String> fs = new ArrayList<String>();
		// The leading null gives the combo an empty first choice. With it selected `connection`
		// stays unset, and `updateBean` returns an empty bean.
		fs.add(null);
		while (it.hasNext()) {
			String name = (String) it.next();
			manager.getConnection(name).addConnection(fs, name, new Class[]{FineBiCubeDatabaseConnection.class, XMLADatabaseConnection.class});
		}
		return fs.toArray(new String[fs.size()]);
	}

	/**
	 * Load all cubes of the current connection into the tree.
	 */
	private void calculateCube() {
		// Shows a loading placeholder, then replaces the root's children with one node per cube
		// name.
		JTree tree = cubeComboBox.getTree();
		if (tree == null) {
			return;
		}
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		root.removeAllChildren();
		// The placeholder is visible only until the fetch returns, because the root is cleared
		// again right after `getAllCubes`.
		root.add(new ExpandMutableTreeNode(Inter.getLocText("FR-Designer_Get-Cube")));
		((DefaultTreeModel) tree.getModel()).reload();
		try {
			String[] cubes = connection.getAllCubes();
			root.removeAllChildren();
			// A null cube array leaves the tree with no nodes.
			if (cubes != null) {
				for (String cube : cubes) {
					root.add(new ExpandMutableTreeNode(cube));
				}
			}
			((DefaultTreeModel) tree.getModel()).reload();
		} catch (Exception e) {
			// Any exception from the fetch is logged, and the tree is left empty rather than
			// showing the placeholder.
			FRLogger.getLogger().error(e.getMessage(), e);
			root.removeAllChildren();
			((DefaultTreeModel) tree.getModel()).reload();
		}
	}

	/**
	 * Re-reads the parameters used in the measure, dimension and filter texts and merges them with
	 * the table's current entries by name before repopulating the table.
	 */
	private void refresh() {
		List<ParameterProvider> paramList = parametersPane.update();
		// Passes an empty array when the table returns null, so the analysis always gets a
		// parameter array.
		Parameter[] ps = ParameterHelper.analyzeAndUnionSameParameters(
				new String[]{
						measurePane.getText(),
						dimensionPane.getText(),
						filterEditPane.getText()},
				(paramList == null ? new Parameter[0] :
						paramList.toArray(new Parameter[paramList.size()]))
		);
		parametersPane.populate(ps);
	}

	/**
	 * Same as `refresh`, but only for the MDX text and its own parameter table.
	 */
	private void refreshMDX() {
		List<ParameterProvider> paramList = parametersPaneForMDX.update();
		Parameter[] ps = ParameterHelper.analyzeAndUnionSameParameters(
				new String[]{
						MDXPane.getText()
				},
				(paramList == null ? new Parameter[0] :
						paramList.toArray(new Parameter[paramList.size()]))
		);
		parametersPaneForMDX.populate(ps);
	}

	private JToolBar createToolBar() {
		ToolBarDef toolBarDef = new ToolBarDef();
		toolBarDef.addShortCut(new ShortCut[]{new PreviewAction()});
		toolBarDef.addShortCut(new ShortCut[]{SeparatorDef.DEFAULT});
		toolBarDef.addShortCut(new ShortCut[]{new HelpAction()});

		UIToolbar toolBar = ToolBarDef.createJToolBar();
		toolBarDef.updateToolBar(toolBar);
		return toolBar;
	}

	/**
	 * Compares the parameters used in the simple-mode texts with the parameter table before a
	 * preview. It offers to refresh when they differ.
	 */
	private void checkParameter() {
		// Runs only when the cube combo's selected index is above 0; otherwise nothing is checked.
		if (cubeComboBox.getSelectedIndex() > 0) {
			String[] containParameterStrings = new String[]{measurePane.getText(), dimensionPane.getText(), filterEditPane.getText()};
			Parameter[] dbParameters = ParameterHelper.analyze4Parameters(containParameterStrings, false);

			// No parameters in the texts and none in the table means there is nothing to
			// reconcile.
			if (dbParameters.length < 1 && parametersPane.update().size() < 1) {
				return;
			}
			// `contains` ends false if any name used in the texts is missing from the table.
			boolean contains = true;
			List<ParameterProvider> parList = parametersPane.update();
			List<String> listString = new ArrayList<String>();
			for (int i = 0; i < parList.size(); i++) {
				listString.add(parList.get(i).getName());
			}
			for (int i = 0; i < dbParameters.length; i++) {
				if (!listString.contains(dbParameters[i].getName())) {
					contains = false;
					break;
				}
			}
			// Example: texts use a and b, and the table holds a and b, so this returns. A table of
			// a alone, or of a, b and c, falls through to the refresh.
			if (parList.size() == dbParameters.length && contains) {
				return;
			}

			// Without a parent window there is no dialog owner, so the refresh happens without
			// asking.
			final Window parent = this.getParent() == null ? null : SwingUtilities.getWindowAncestor(this.getParent());
			if (parent == null) {
				refresh();
			} else {
				// Refreshes only when the user answers yes; the table is otherwise left unchanged.
				int i = JOptionPane.showConfirmDialog(parent, Inter.getLocText("FR-Designer_Refresh_Parameter_In_SQL"), ProductConstants.PRODUCT_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
				if (i == JOptionPane.OK_OPTION) {
					refresh();
				}
			}
		}
	}

	/**
	 * 根据 bean 跟新界面
	 * {@link QueryType} 根据类型判断是哪个界面
	 *
	 * @param data 内容
	 */
	@Override
	public void populateBean(MultiDimensionTableData data) {
		// One calculator serves both branches for reading the bean's parameters.
		Calculator ca = Calculator.createCalculator();
		// Selecting the connection first lets its listener set `connection`, `isFineBI` and the
		// type combo items before the mode-specific fields are filled.
		connectionComboBox.setSelectedItem(data.getConnectionName());
		// A bean that is neither FineBI nor XMLA sets only the connection.
		if(data.isFineBIData()) {
			populateForFineBI((FineBiCubeTableData) data, ca);
		} else if(data.isXMLAData()) {
			populateForXMLA((XMLATableData) data, ca);
		}
	}

	/**
	 * Set UI for FineBI, just like simple xmla query
	 *
	 */
	private void populateForFineBI(FineBiCubeTableData data, Calculator ca) {
		populatePane(data, ca, Inter.getLocText("FR-Designer_Index"));
	}

	/**
	 * populate for xmla data
	 *
	 * @param data xmla数据集
	 * @param ca   用于获取参数的计算器
	 */
	private void populateForXMLA(XMLATableData data, Calculator ca) {
		// The mode is compared with the localized user-defined text. Any other value, including
		// null, takes the simple branch.
		if (ComparatorUtils.equals(data.getQueryMode(), QueryType.User_defined.getValue())) {
			typeComboBox.setSelectedItem(QueryType.User_defined.getValue());
			MDXPane.setText(data.getUserDefinedMdx());
			parametersPaneForMDX.populate(data.getParameters(ca));
		} else {
			populatePane(data, ca, Inter.getLocText("FR-Designer_Column_Measure"));
		}
	}

	/**
	 * Fills the simple-mode widgets and re-derives the button states from what the bean holds.
	 */
	private void populatePane(MultiDimensionTableData data, Calculator ca, String columnTitle) {
		// Selects the simple type so the general card is shown for this bean.
		typeComboBox.setSelectedItem(QueryType.Simple_general.getValue());
		cubeComboBox.setSelectedItem(data.getCube());
		columnTitlePane.removeAll();
		columnTitlePane.add(new UILabel(columnTitle + ":", UILabel.RIGHT), BorderLayout.NORTH);
		measurePane.setText(data.getSelectMeasure());
		dimensionPane.setText(data.getSelectDimension());
		// Selecting the cube above has cleared field; it is set again only when the bean has a
		// filter.
		if (data.getFilterStatement() != null) {
			filterEditPane.setText(data.getFilterStatement().toString());
			field = data.getFilterStatement();
		}
		// The buttons are reset and then enabled in order. A bean with a cube and measures but no
		// dimensions enables the measure and dimension buttons, while the filter button stays off.
		parametersPane.populate(data.getParameters(ca));
		columnSetButton.setEnabled(false);
		rowSetButton.setEnabled(false);
		filterButton.setEnabled(false);
		if (StringUtils.isNotBlank(data.getCube())) {
			columnSetButton.setEnabled(true);
		}
		if (StringUtils.isNotBlank(measurePane.getText())) {
			rowSetButton.setEnabled(true);
		}
		if (StringUtils.isNotBlank(dimensionPane.getText())) {
			filterButton.setEnabled(true);
		}
	}

	/**
	 * 根据界面更新
	 *
	 * @return 更新后的 TableData
	 */
	@Override
	public MultiDimensionTableData updateBean() {
		// Builds a new bean each time from the widgets rather than editing the populated one.
		if(isFineBI) {
			FineBiCubeTableData data = new FineBiCubeTableData();
			// With no connection chosen an empty bean is returned. This also keeps the `toString`
			// call below from running on the empty first combo item.
			if (connection == null) {
				return data;
			}
			data.setConnectionName(connectionComboBox.getSelectedItem().toString());
			data.setCube((String) cubeComboBox.getSelectedObject());
			data.setSelectMeasure(measurePane.getText());
			data.setSelectDimension(dimensionPane.getText());
			// Leaves the bean's filter untouched when no filter has been chosen.
			if (field != null) {
				data.setFilterStatement(field);
			}
			// FineBI beans are always simple mode.
			data.setQueryMode(QueryType.Simple_general.getValue());
			List<ParameterProvider> paramList = parametersPane.update();
			data.setParams(paramList.toArray(new Parameter[paramList.size()]));
			return data;
		} else {
			// SSAS is the default subtype; an XMLA database name that matches none of the three
			// types keeps it.
			XMLATableData data = new SSASQueryXMLATableData();
			if (connection == null) {
				return data;
			}
			if (ComparatorUtils.equals(((XMLADatabaseConnection) connection).getXmlaDatabaseName(), XMLADefPane.XMLAType.SSAS.getValue())) {
				data = new SSASQueryXMLATableData();
			} else if (ComparatorUtils.equals(((XMLADatabaseConnection) connection).getXmlaDatabaseName(), XMLADefPane.XMLAType.EssBase.getValue())) {
				data = new EssBaseQueryXMLATableData();
			} else if (ComparatorUtils.equals(((XMLADatabaseConnection) connection).getXmlaDatabaseName(), XMLADefPane.XMLAType.SAPHANA.getValue())) {
				data = new SAPHANAQueryXMLATableData();
			}
			data.setConnectionName(connectionComboBox.getSelectedItem().toString());
			// The mode is chosen by the type combo's text, and only the widgets of that mode are
			// written into the bean.
			if (ComparatorUtils.equals(typeComboBox.getSelectedItem(), QueryType.Simple_general.getValue())) {
				data.setCube((String) cubeComboBox.getSelectedObject());
				data.setSelectMeasure(measurePane.getText());
				data.setSelectDimension(dimensionPane.getText());
				// Unlike the FineBI branch, a null `field` is passed on as is.
				data.setFilterStatement(field);
				data.setQueryMode(QueryType.Simple_general.getValue());
				List<ParameterProvider> paramList = parametersPane.update();
				data.setParams(paramList.toArray(new Parameter[paramList.size()]));
			} else {
				// In MDX mode the cube, measure, dimension and filter are not written.
				data.setUserDefinedMdx(MDXPane.getText());
				data.setQueryMode(QueryType.User_defined.getValue());
				List<ParameterProvider> paramList = parametersPaneForMDX.update();
				data.setParams(paramList.toArray(new Parameter[paramList.size()]));
			}
			return data;
		}
	}

	/**
	 * 返回面板名字
	 *
	 * @return 面板名字
	 */
	@Override
	protected String title4PopupWindow() {
		// Prefixes the localized table-data title with XMLA.
		return "XMLA" + Inter.getLocText("FR-Designer_TableData");
	}

	/**
	 * 预览
	 */
	private class PreviewAction extends UpdateAction {
		public PreviewAction() {
			this.setName(Inter.getLocText("FR-Designer_Preview"));
			this.setMnemonic('P');
			this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/m_file/preview.png"));
		}

		/**
		 * 执行动作
		 *
		 * @param evt 事件
		 */
		public void actionPerformed(ActionEvent evt) {
			// Defers the work to the event thread. `checkParameter` may show a confirm dialog and
			// refresh the table before `updateBean` reads it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Runs before `updateBean`, so a refresh accepted here is included in the
					// previewed bean.
					checkParameter();
					PreviewTablePane.previewTableData(updateBean());

				}
			});
		}
	}

	private class HelpAction extends UpdateAction {
		public HelpAction() {
			this.setName(Inter.getLocText("FR-Designer_Help"));
			this.setMnemonic('H');
			this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/m_file/help.png"));
		}

		/**
		 * 执行动作
		 *
		 * @param evt 事件
		 */
		public void actionPerformed(ActionEvent evt) {
			// Shows the XMLA help text in a read-only dialog with a no-op adapter.
			new FormatExplanationPane(Inter.getLocText("FR-Designer_Help"),
					Inter.getLocText("FR-Designer_XMLA_Explain"), 12.0f)
					.showMediumWindow(SwingUtilities
							.getWindowAncestor(XMLATableDataPane.this), new DialogActionAdapter() {
							})
					.setVisible(true);
		}
	}

	/**
	 * Table action for the MDX parameter table, added by `setUserDefinedQuery`.
	 */
	private class RefreshMDXAction extends UITableEditAction {

		public RefreshMDXAction() {
			this.setName(Inter.getLocText("FR-Designer_Refresh"));
			this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/control/refresh.png"));
		}

		/**
		 * 检查状态
		 */
		public void checkEnabled() {

		}

		/**
		 * 执行动作
		 *
		 * @param evt 事件
		 */
		public void actionPerformed(ActionEvent evt) {
			// Merges the parameters found in the MDX text into the MDX table.
			refreshMDX();
		}
	}

	/**
	 * Table action for the simple-mode parameter table, added by `setGeneralQueryPane`.
	 */
	private class RefreshAction extends UITableEditAction {

		/**
		 * 刷新动作
		 */
		public RefreshAction() {
			this.setName(Inter.getLocText("FR-Designer_Refresh"));
			this.setSmallIcon(BaseUtils.readIcon("/com/fr/design/images/control/refresh.png"));
		}

		/**
		 * 检查状态
		 */
		public void checkEnabled() {

		}

		/**
		 * 执行动作
		 *
		 * @param evt 事件
		 */
		public void actionPerformed(ActionEvent evt) {
			// Merges the parameters found in the measure, dimension and filter texts into the
			// simple-mode table.
			refresh();
		}
	}

	/**
	 * Each constant carries its localized label. That label is both the type combo item and the
	 * query mode string stored in beans, so populating depends on the same locale text.
	 */
	private enum QueryType {

		Simple_general(Inter.getLocText("FR-Designer_Simple_general")),
		User_defined(Inter.getLocText("FR-Designer_User-defined-MDX"));

		private String value;

		QueryType(String value) {
			this.value = value;
		}

		/**
		 * Private, yet still used across the outer class, as Java allows for members of nested
		 * types.
		 */
		private String getValue() {
			return value;
		}
	}
}
