package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.Parameter;
import com.fr.data.TableDataSource;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Table data whose settings are kept in a FINEBITableDataAttr child element. Queries run through
 * FineBiCubeDataModel.
 */
public class FineBiCubeTableData extends MultiDimensionTableData {
	private static final long serialVersionUID = 3613990513813670479L;
	public static final String FINEBI_TABLE_TAG = "FINEBITableDataAttr";

	public FineBiCubeTableData() {
	}

	public void setParams(Parameter[] para) {
		this.parameters = para;
	}
	
	/**
	 * 获取列名
	 */
	public String[] getColumnNames(TableDataSource source) {
		// A fresh calculator is used only to build the model. FineBiCubeDataModel.getColumnNames
		// reads configuration and sends no query.
		return ((FineBiCubeDataModel) createDataModel(Calculator.createCalculator())).getColumnNames();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			if (ComparatorUtils.equals(FINEBI_TABLE_TAG, reader.getTagName())) {

				String attr = null;
				if ((attr = reader.getAttrAsString("connectionName", null)) != null) {
					this.setConnectionName(attr);
                }
                if ((attr = reader.getAttrAsString("cube", null)) != null) {
					this.setCube(attr);
                }
                if ((attr = reader.getAttrAsString("selectMeasure", null)) != null) {
					this.setSelectMeasure(attr);
                }
                if ((attr = reader.getAttrAsString("selectDimension", null)) != null) {
					this.setSelectDimension(attr);
				}
				
				if ((attr = reader.getAttrAsString("queryMode", null)) != null) {
					this.setQueryMode(attr);
                }
                // The filter's class comes from the class attribute on this same element. If it
                // cannot be created, the error is logged, no filter is set, and the table loads
                // unfiltered.
                if ((attr = reader.getAttrAsString("class", null)) != null) {
                    XMLATreeNodeField filter = null;
                    try {
						filter = (XMLATreeNodeField)GeneralUtils.classForName(attr).newInstance();
					} catch (Exception e) {
						FRLogger.getLogger().error(e.getMessage(), e);
					}
					if (filter != null) {
						reader.readXMLObject(filter);
						this.setFilterStatement(filter);
					}
				}

			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG(FINEBI_TABLE_TAG);
		
		// These attribute names must match the ones readXML looks for.
		writer.attr("connectionName", this.getConnectionName());
		writer.attr("cube", this.getCube());
		writer.attr("selectMeasure", this.getSelectMeasure());
		writer.attr("selectDimension",this.getSelectDimension());
		writer.attr("queryMode", this.getQueryMode());
		
        // The class attribute is written only when there is a filter, and the filter then writes
        // itself into the same element.
        if (this.getFilterStatement() != null) {
		    writer.attr("class",this.getFilterStatement().getClass().getName());
            this.getFilterStatement().writeXML(writer);
        }
		
		writer.end();
	}

	public DataModel createDataModel(Calculator calculator) {
		ParameterProvider[] paras = processParameters(calculator);
		// The cube is passed as the package name, the selected dimension as dimensions, and the
		// selected measure as targets. The constructor's order is package, dimensions, targets, so
		// keep the arguments aligned.
		return new FineBiCubeDataModel(this.getCube(), this.getSelectDimension(), this.getSelectMeasure(), this.getFilterStatement(), this.getConnectionName(), paras);
	}

	@Override
	public boolean isXMLAData() {
		return false;
	}

	@Override
	public boolean isFineBIData() {
		return true;
	}

}
