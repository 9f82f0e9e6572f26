package com.fr.data.impl.multidimensional.finebi;

import com.fr.data.AbstractDataModel;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * Loads one result table from a FineBI cube over HTTP on first use and keeps it in data for every
 * later call.
 */
public class FineBiCubeDataModel extends AbstractDataModel {
	private EmbeddedTableData data = null;
	private ParameterProvider[] parameters;
	
	private String connectionName = null;
	private String dimensions = null;
	private String targets = null;
	private XMLATreeNodeField fields = null;
	private int page = -1;
	private String packageName = null;
	
	public FineBiCubeDataModel(String packageName, String dimensions, String targets, XMLATreeNodeField fields, String connectionName, ParameterProvider[] parameters) {
		this.packageName = packageName;
		this.dimensions = dimensions;
		this.targets = targets;
		this.fields = fields;
		this.connectionName = connectionName;
		this.parameters = parameters;
	}	
	
	public int getPage(){
		return page;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public int getColumnCount() throws TableDataException {
		this.initData();
		return data.getColumnCount();
	}

	/**
	 * Names come from configuration, not from loaded data: targets first, then dimensions. For
	 * example, targets "a,b" and dimensions "c" give [a, b, c]. Targets alone leave a trailing
	 * comma that split drops. If both are empty, the result is one empty name.
	 */
	public String[] getColumnNames() {
		StringBuffer bf = new StringBuffer();
		if(StringUtils.isNotEmpty(this.targets)) {
			bf.append(this.targets);
			bf.append(",");
		}
		if(StringUtils.isNotEmpty(this.dimensions)) {
			bf.append(this.dimensions);
		}
		return bf.toString().split(",");
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		this.initData();
		// An index past the loaded column count gives null instead of throwing.
		if(columnIndex >= data.getColumnCount()){
			return null;
		}
		return data.getColumnName(columnIndex);
	}
	
	public int getRowCount() throws TableDataException {
		this.initData();
		return data.getRowCount();
	}

	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
		this.initData();
		List rowData = (List) data.getRowData().get(rowIndex);
		
		// An out-of-range column gives null, while a stored null comes back as Primitive.NULL.
		if (columnIndex < 0 || columnIndex >= rowData.size()) {
			return null;
		} else {
			Object rv = rowData.get(columnIndex);
			
			return rv == null ? Primitive.NULL : rv;
		}
	}

	public void release() throws Exception {
	}

	public FineBiCubeDatabaseConnection getBiCubeConnection(String connName) {
		return (FineBiCubeDatabaseConnection) DatasourceManager.getProviderInstance().getConnection(connName);
	}
	
	private void initData() throws TableDataException {
        // If targets or dimensions is null, no request is sent and the model is an empty table.
        // Once data is set, later calls never query again.
        boolean noQuery = (this.targets == null) || (this.dimensions == null);
		
		if (this.data == null && noQuery) {
			this.data = new EmbeddedTableData();
		}
		if (this.data == null && !noQuery) {
			FineBiCubeDatabaseConnection conn = this.getBiCubeConnection(connectionName);
			
			// The session is opened before the try so that the finally block can close it on
			// success or failure.
			String sessionid = conn.createSessionID();
			
			try {
				JSONArray targetsJsonArray = conn.createTargets(this.targets, packageName, sessionid);
				
				JSONArray dimJsonArray = conn.getAllDimensions(packageName, this.targets, sessionid);
				JSONArray dimensionsJsonArray = conn.createDimensions(this.dimensions, dimJsonArray);
				
				// filter..
				JSONObject filterJsonObj = null;
				// Without a filter, an empty condition object is sent and the field list is not
				// fetched.
				if (this.fields == null) {
					filterJsonObj = new JSONObject();
				} else {
					JSONArray fieldsJsonArray = conn.getAllFields(packageName, sessionid);
					filterJsonObj = conn.createSelectConditions(this.fields, fieldsJsonArray, parameters);
				}
				
				HashMap<String, String> paraMap = new HashMap<String, String>();
				
				paraMap.put("op", "fr_bi_third");
				paraMap.put("fsusername", conn.getUser());
				paraMap.put("fspassword", conn.getPassword());
				paraMap.put("cmd", "load_data");
				paraMap.put("sessionID", sessionid);
				
				paraMap.put("dimensions", dimensionsJsonArray.toString());
				paraMap.put("targets", targetsJsonArray.toString());
				paraMap.put("condition", filterJsonObj.toString());
				paraMap.put("page", String.valueOf(this.page));
				
				HttpClient httpClient = new HttpClient(conn.getPath(), paraMap);
				
				byte[] bytes = httpClient.getResponseBytes();
				
				// The bytes are first compared as text with the two error replies, decoded with
				// the platform charset. Any other reply is read as a serialized EmbeddedTableData.
				String reply = new String(bytes);
				if (ComparatorUtils.equals(reply, "ERROR_LOGIN") || ComparatorUtils.equals(reply, "ERROR_SESSION_TIMEOUT")) {
					throw new TableDataException(reply);
				} else {
					ByteArrayInputStream byteis = new ByteArrayInputStream(bytes);
					// 只读入表数据本身及其所含的 java.lang, java.util, java.math, java.sql 中的值
					ObjectInputStream ojis = new ObjectInputStream(byteis) {
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							Class<?> resolved = super.resolveClass(desc);
							Class<?> type = resolved;
							// An array is checked by its innermost component type.
							while (type.isArray()) {
								type = type.getComponentType();
							}
							String name = type.getName();
							// Allowed types are primitives, EmbeddedTableData and its supertypes,
							// classes nested directly in it, and classes whose package is exactly
							// java.lang, java.util, java.math or java.sql. Subpackages such as
							// java.util.concurrent do not match. A class with no package yields an
							// empty prefix and is rejected.
							if (!type.isPrimitive() && !type.isAssignableFrom(EmbeddedTableData.class)
									&& type.getEnclosingClass() != EmbeddedTableData.class
									&& !name.substring(0, Math.max(name.lastIndexOf('.'), 0)).matches("java\\.(lang|util|math|sql)")) {
								throw new InvalidClassException(name, "not table data");
							}
							return resolved;
						}
					};
					data = (EmbeddedTableData) ojis.readObject();
					ojis.close();
					byteis.close();
				}
			} catch (UnsupportedEncodingException e) {
				FRLogger.getLogger().error(e.getMessage());
				throw new TableDataException(e.getMessage(), e);
			} catch (Exception e1) {
				FRLogger.getLogger().error(e1.getMessage());
				throw new TableDataException(e1.getMessage(), e1);
			} finally {
				try {
					conn.closeConnection(sessionid);
				} catch (Exception e2) {
					FRLogger.getLogger().error(e2.getMessage());
				}
			}
		}
	}
}
