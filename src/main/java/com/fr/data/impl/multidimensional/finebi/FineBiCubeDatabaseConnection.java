/*
 * Talks to a remote BI server over HTTP and turns report-designer field choices into the JSON
 * requests that server expects. Each request is a parameter map holding op, the credentials and a
 * cmd, sent through getResponseMessage. That method builds the base URL from host, port, web name
 * and servlet name on first use and caches it in path; the four address setters clear path so the
 * next request rebuilds it. Metadata queries get a session from createSessionID, or refresh a
 * given one with updateConnection. createTargets, createDimensions and createSelectConditions
 * match "table.field" strings against the field list that getAllFieldDatas flattens out of
 * getAllTargets, comparing names through getEscapeName.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.Connection;
import com.fr.data.impl.multidimensional.MultiDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * @Title: FineBiCubeDatabaseConnection.java 
 * @Package com.fr.data.impl.multidimensional.finebi 
 * @Description: FineBI cube数据库连接 
 *
 */
public class FineBiCubeDatabaseConnection implements Connection, MultiDatabaseConnection{

	/**
	 * Request parameter keys that carry the user and the password in every call.
	 */
	public static final String USERNAME = "fsusername";
    public static final String PASSWORD = "fspassword";
	
	/**
	 * Values written under the "type" key of a target: 0 marks a summed numeric field target, 4
	 * marks a record-count target over a whole table.
	 */
	public static final int BI_TARGET_NUMBER = 0;
	public static final int BI_TARGET_COUNT = 4;
	public static final int BI_SUMMARY_SUM = 0;
	public static final int BI_SORT_ASC = 0;
	public static final int BI_SORT_DESC = 1;
	/**
	 * Values written under "group" by createDimensions when a field name has a third, date-part
	 * segment; 0 is the default when that segment matches no known label.
	 */
	public static final int BI_DATEGROUP_YMD = 0;
	public static final int BI_DATEGROUP_Y = 1;
	public static final int BI_DATEGROUP_S = 2;
	public static final int BI_DATEGROUP_M = 3;
	public static final int BI_DATEGROUP_W = 4;

	public static final String FINEBI_TAG = "FINEBIDatabaseAttr";

	/**
	 * Type values written by dealWithStringField; types 0 and 1 are used for the IN and NOT_IN
	 * cases.
	 */
	private static final int BI_STRING_TYPE_LIKE = 2;
	private static final int BI_STRING_TYPE_NOTLIKE = 3;
	private static final int BI_STRING_TYPE_ISNULL = 4;
	private static final int BI_STRING_TYPE_NOTNULL = 5;
	private static final int BI_STRING_TYPE_START = 6;
	private static final int BI_STRING_TYPE_END = 7;
	/**
	 * JSON keys shared by the server replies and the request objects this class builds.
	 */
	public static final String BI_PACKAGE_NAME = "package_name";
	public static final String BI_CONNECTION_NAME = "connection_name";
	public static final String BI_TABLE_NAME = "table_name";
	public static final String BI_TABLEINFOR_NAME = "table_infor";
	public static final String BI_FIELD_NAME = "field_name";
	public static final String BI_FIELD_TYPE = "field_type";
	public static final String BI_DATA_TYPE = "type";
	public static final String BI_TARGET = "targets";
	public static final String BI_ELEMENT = "statistics_element";
	public static final String BI_DATA_SUMMARY = "summary";
	/**
	 * Key that carries the session in both the create_session reply and the later requests.
	 */
	private static final String BI_CONNECT_SESSIONID = "sessionID";
	private static final String BI_CMD = "cmd";
	private static final String BI_OP = "op";
	
	private String hostName = "";
    private String conPort = "";
    private String webName = "";
    private String servletName = "";
    private String user = "";
    private String password = "";
    /**
     * Cached base URL for all requests; empty means getResponseMessage rebuilds it on the next
     * call.
     */
    private String path = StringUtils.EMPTY;
    
    public FineBiCubeDatabaseConnection() {
    }
    
    /**
     * 构造函数
     */
    public FineBiCubeDatabaseConnection(String hostName, String conPort, String webName,
            String servletName, String user, String password) {
        // path keeps its empty default here, so the first request builds the URL from these
        // values.
        this.hostName = hostName;
        this.conPort = conPort;
        this.webName = webName;
        this.servletName = servletName;
        this.user = user;
        this.password = password;
    }
    
    /**
     * 
     * Description: 读取xml文件
     * @see com.fr.stable.xml.XMLReadable#readXML(com.fr.stable.xml.XMLableReader)
     */
	@Override
	public void readXML(XMLableReader reader) {
		// Only a child node tagged FINEBI_TAG is read; a missing attribute leaves the current
		// value, and the address setters called here also clear the cached path.
		if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (FINEBI_TAG.equals(tagName)) {
                String tmpString = null;
                if ((tmpString = reader.getAttrAsString("hostname", null)) != null) {
                    setHostName(tmpString);
                }
                if ((tmpString = reader.getAttrAsString("conport", null)) != null) {
                    setConPort(tmpString);
                }
                if ((tmpString = reader.getAttrAsString("webname", null)) != null) {
                    setWebName(tmpString);
                }
                if ((tmpString = reader.getAttrAsString("servletname", null)) != null) {
                    setServletName(tmpString);
                }
                if ((tmpString = reader.getAttrAsString("user", null)) != null) {
                    setUser(tmpString);
                }
                if ((tmpString = reader.getAttrAsString("password", null)) != null) {
                    // The stored attribute is encoded by writeXML, so it is decoded here and kept
                    // decoded in memory.
                    setPassword(CodeUtils.passwordDecode(tmpString));
                }
            }
        }
	}

	/**
     * 写入xml文件
     * @param writer xml
     */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Writes the six settings as attributes of one element, encoding the password; path is not
		// written because it is rebuilt from the address fields.
		writer.startTAG(FINEBI_TAG).attr("hostname", this.hostName).attr("conport", this.conPort)
        .attr("webname", this.webName).attr("servletname", this.servletName).attr("user", this.user)
        .attr("password", CodeUtils.passwordEncode(this.password));
        writer.end();
	}

	
	/**
     * 获得非JDBC方式的数据库名
     * 
     * @param databaseName 数据库名
     */
	@Override
	public void setOriginalCharsetName(String databaseName) {

	}

	/**
     * 得到中间字符集名
     * 
     */
	@Override
	public String getNewCharsetName() {
		return null;
	}

	/**
     * 获取JDBC驱动
     * 
     * @return 驱动
     */
	@Override
	public String getDriver() {
		return null;
	}

	/**
     * 获得中间字符集名
     * 
     * @param newCharset 中间字符集名
     */
	@Override
	public void setNewCharsetName(String newCharset) {

	}

	/**
     * 测试连接
     * 
     * @throws Exception
     *             异常
     */
	@Override
	public void testConnection() throws Exception {
		// Same op and credentials as every other call; only the cmd marks this as a connection
		// test.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(BI_OP, "fr_bi_third");
		hm.put(USERNAME, this.user);
		hm.put(PASSWORD, this.password);
		hm.put(BI_CMD, "test_connection");
		
		String result = getResponseMessage(hm);
		// The server answers with literal strings; "ERROR_LOGIN" and "-1" become exceptions, and
		// any other reply counts as success.
		if(ComparatorUtils.equals(result, "ERROR_LOGIN")){
			throw new Exception("ERROR_LOGIN");
		}
		if(ComparatorUtils.equals(result, "-1")){
			throw new Exception("CONNECT REFUSED");
		}
	}

	/**
     * 获取一个连接
     */
	@Override
	public java.sql.Connection createConnection() throws Exception {
		// There is no java.sql connection; all access goes over HTTP through the session and query
		// methods below.
		return null;
	}

	/**
     * 创建连接，返回sessionID
     * 
     * @return sessionID，失败时返回空字符串
     */
	public String createSessionID() {
		// Asks the server for a new session, using the stored credentials.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(BI_OP, "fr_bi_third");
		hm.put(USERNAME, this.user);
		hm.put(PASSWORD, this.password);
		hm.put(BI_CMD, "create_session");		
		try{
			String result = getResponseMessage(hm);
			if(ComparatorUtils.equals(result, "ERROR_LOGIN")){
				throw new Exception("ERROR_LOGIN");
			}
			if(ComparatorUtils.equals(result, "ERROR_CREATE_SESSION")){
				throw new Exception("ERROR_CREATE_SESSION");
			}
			if(ComparatorUtils.equals(result, "-1")){
				throw new Exception("CONNECT REFUSED");
			}
			// On success the reply is a JSON object; a reply with no "sessionID" key yields null.
			JSONObject jo = new JSONObject(result);
			return jo.optString(BI_CONNECT_SESSIONID, null);
		}
		catch(Exception e){
			// Every failure, whether an error string, a transport error or an unparsable reply, is
			// logged and turned into "", so callers see a blank session rather than an exception.
			FRLogger.getLogger().error(e.getMessage());
		}
		return "";
	}

	/**
     * 关闭连接
     *
     * @throws Exception
     * 			异常
     */
	public void closeConnection(String sessionID) throws Exception {
        // Ends a session on the server; only the HTTP status is checked and the body is ignored.
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put(BI_OP, "fr_bi_third");
		hm.put(USERNAME, this.user);
		hm.put(PASSWORD, this.password);
		hm.put(BI_CMD, "close_session");		
		hm.put(BI_CONNECT_SESSIONID, sessionID);
		
		// Uses path as it stands rather than building it, so the URL must already have been built
		// by getResponseMessage or set through setPath.
		HttpClient httpClient = new HttpClient(this.path, hm);
		//status 200:正常 其他都异常
		int status = httpClient.getResponseCode();
		// Any status other than 200 becomes an exception carrying that status.
		if(status != 200){
			throw new Exception("Method failed: " + status);
		}
    }
	
	/**
     * 更新server session
     * 
     * @throws Exception
     *             异常
     */
	public void updateConnection(String sessionID) throws Exception{
		// Keeps an existing session alive; the request and the status check are the same as in
		// closeConnection apart from the cmd.
		HashMap<String, String> hm = new HashMap<String, String>();
        hm.put(BI_OP, "fr_bi_third");
		hm.put(USERNAME, this.user);
		hm.put(PASSWORD, this.password);
		hm.put(BI_CMD, "update_session");		
		hm.put(BI_CONNECT_SESSIONID, sessionID);
		
		HttpClient httpClient = new HttpClient(this.path, hm);
		//status 200:正常 其他都异常
		int status = httpClient.getResponseCode();
		if(status != 200){
			throw new Exception("Method failed: " + status);
		}
	}
	
    /**
     * 获取所有包
     *
     * @throws Exception
     * 			异常
     * @return 该连接下所有包
     */
    public JSONArray getAllPackages() throws Exception {
    	//创建session
    	String sessionID = createSessionID();
		// A fresh session is created on each call, and it is passed even when blank after a failed
		// creation.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(BI_OP, "fr_bi_third");
		hm.put(USERNAME, this.user);
		hm.put(PASSWORD, this.password);
		hm.put(BI_CMD, "get_all_package");
		hm.put(BI_CONNECT_SESSIONID, sessionID);
		//取得以JSONArray形式返回的data集合
		return getJSONData(hm);
    }

    /**
     * 根据包取得可点选的字段，以这些字段为聚合维度
     * @param pkg 包名
     * @return json数组，字段集合
     */
    public JSONArray getAllTargets(String pkg){
    	// Always opens a new session; the overload below then refreshes it, because it is
    	// non-blank unless creation failed.
    	String sessionID = createSessionID();
        return getAllTargets(pkg, sessionID);
    }
    
    /**
     * 根据包序列化可点选的字段信息
     *
     * @param pkg 包名
     * @param sessionID 当前sessionID
     * @return 所有维度
     */
    public JSONArray getAllTargets(String pkg, String sessionID) {
    	// A blank package name returns null without contacting the server.
    	if(StringUtils.isBlank(pkg)){
    		return null;
    	}
        try{
        	// A blank session, null or the "" left by a failed createSessionID, is replaced by a
        	// new one; a present one is refreshed. Failures are only logged and the query is still
        	// sent.
        	if(StringUtils.isBlank(sessionID)){
        		sessionID = createSessionID();
        	}
        	else{
        		updateConnection(sessionID);
        	}
    	}
    	catch(Exception e){
    		FRLogger.getLogger().error(e.getMessage());
    	}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(USERNAME, this.user);
		hm.put(PASSWORD, this.password);
		hm.put(BI_CMD, "get_all_targets");
		hm.put(BI_CONNECT_SESSIONID, sessionID);
		hm.put(BI_OP, "fr_bi_third");
		hm.put(BI_PACKAGE_NAME, pkg);       
		//取得以JSONArray形式返回的data集合
		return getJSONData(hm);
    }

    /**
     * 根据包和维度，返回可以上钻下钻的维度
     * @param pkg 包名
     * @param fieldNames 字段名
     * @return json数组 维度集合
     */
    public JSONArray getAllDimensions(String pkg, String fieldNames){
    	String sessionID = createSessionID();
    	return getAllDimensions(pkg, fieldNames, sessionID);
    }
    
    /**
     * 根据包和字段名序列化包含的所有维度信息
     *
     * @param pkg 包名
     * @param fieldNames 字段名
     * @param sessionID 当前sessionID
     * @return 包含的所有维度
     */
    public JSONArray getAllDimensions(String pkg, String fieldNames, String sessionID){
    	// Both the package and the field list are required; otherwise null is returned without a
    	// request.
    	if(StringUtils.isBlank(pkg) || StringUtils.isBlank(fieldNames)){
    		return null;
    	}
    	String targets = null;
    	try{
    		// Refreshes the session and then builds the targets; createTargets calls getAllTargets
    		// with the same session, which refreshes it again.
    		updateConnection(sessionID);
    		//生成targets数组数据
    		targets = createTargets(fieldNames, pkg, sessionID).toString();
    	}
    	catch(JSONException e){
    		// A JSON failure while building targets leaves targets null. Another exception thrown
    		// before the assignment also leaves it null, so the request goes out without usable
    		// targets.
    		targets = null;
    	}
    	catch(Exception e){
    		FRLogger.getLogger().error(e.getMessage());
    	}
    	//生成请求
    	HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(BI_OP ,"fr_bi_third");
		hm.put(USERNAME, this.user);
		hm.put(PASSWORD, this.password);
		hm.put(BI_CMD, "get_all_dimensions");
		hm.put(BI_PACKAGE_NAME ,pkg);
		hm.put(BI_CONNECT_SESSIONID, sessionID);
		hm.put(BI_TARGET, targets);
		//取得以JSONArray形式返回的data集合
		return getJSONData(hm);
    }

    
    /**
     * 根据包得到所有字段
     * @param pkg 包名
     * @return json数组 字段集合
     */
    public JSONArray getAllFields(String pkg){
    	// Opens a new session and delegates; the blank-session and refresh rules are the same as
    	// in getAllTargets.
    	String sessionID = createSessionID();
    	return getAllFields(pkg, sessionID);
    }
    
    /**
     * 根据包序列化拥有的字段
     *
     * @param pkg 包名
     * @param sessionID 当前sessionID
     * @return 包含的字段
     */
    public JSONArray getAllFields(String pkg, String sessionID) {
    	// A blank package returns null; the session handling below mirrors getAllTargets.
    	if(StringUtils.isBlank(pkg)){
    		return null;
    	}
        try{
        	if(StringUtils.isBlank(sessionID)){
        		sessionID = createSessionID();
        	}
        	else{
        		updateConnection(sessionID);
        	}
    	}
    	catch(Exception e){
    		FRLogger.getLogger().error(e.getMessage());
    	}
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put(USERNAME, this.user);
		hm.put(PASSWORD, this.password);
		hm.put(BI_CMD, "get_all_fields");
		hm.put(BI_CONNECT_SESSIONID, sessionID);
		hm.put(BI_OP, "fr_bi_third");
		hm.put(BI_PACKAGE_NAME, pkg);       
		//取得以JSONArray形式返回的data集合
		return getJSONData(hm);
    }

    

    /**
     * 直接传入target字符串，然后得到生成的JSONObject数组对象，去掉调用的地方的重复功能运算
     * @param fieldNames 字段名
     * @param pkg　包名
     * @param sessionID 当前sessionID
     * @return 以targets数组对象形式返回
     */
    public JSONArray createTargets(String fieldNames, String pkg, String sessionID) throws JSONException {
        //先判断是否每项都有"."连接，如果没有的话，默认第一个是表名
    	String[] strs = fieldNames.split(",");
    	// Gives every comma-separated entry at least two dot parts: "Orders" becomes
    	// "Orders.Orders", while "Orders.Amount" and three-part names stay unchanged.
    	for(int i = 0; i < strs.length; i++){
    		String[] sts = strs[i].split("\\.");
    		if(sts.length < 2){
    			//如果后一项没有，则与第一项一样
    			strs[i] = sts[0] + "." + sts[0];
    		}
    	}
    	JSONArray result = new JSONArray();
    	
    	//首先取得所有的Target对象集合
    	JSONArray allTargets = getAllTargets(pkg, sessionID);
    	// Flattens each table into its fields, or keeps the table itself when it has no fields.
    	JSONArray allFieldDatas = getAllFieldDatas(allTargets);
        
        // If any field data exists, targets are matched field by field; otherwise only whole-table
        // count targets can be built.
        if (allFieldDatas.length() > 0) {
                getTargetFromAllFields(allFieldDatas, strs, result);
        } else {
                //没有字段数据时，按表名匹配
                getTargetFromAllTargets(strs, allTargets, result);
        }
        return result;
    }

	/**
	 * For each requested name only the table part is used; the first target whose raw table_name
	 * equals it wins, and names with no match add nothing.
	 */
	private void getTargetFromAllTargets(String[] strs, JSONArray allTargets, JSONArray result) throws JSONException {
		for(int i = 0; i < strs.length; i++){                       
            String tableName = strs[i].split("\\.")[0];
            for(int j = 0, len = allTargets.length(); j < len; j++){
                JSONObject ob = allTargets.getJSONObject(j);
                if(ComparatorUtils.equals(ob.opt(BI_TABLE_NAME), tableName)){
                    // Drops the nested field list before embedding the target; the object is not
                    // copied, so this also changes the entry inside allTargets.
                    ob.remove("fields");
                    JSONObject jo = new JSONObject();
                    jo.put(BI_DATA_TYPE, BI_TARGET_COUNT);
                    jo.put(BI_TABLEINFOR_NAME, ob);
                    result.put(jo);
                    break;
                }
            }
        }
	}

	/**
	 * The first pass keeps, for each requested name, the first field datum that matches, stored in
	 * parallel arrays so index i of tempDatas pairs with index i of tempNames. Names with no match
	 * are dropped.
	 */
	private void getTargetFromAllFields(JSONArray allFieldDatas, String[] strs, JSONArray result) throws JSONException {
		JSONArray tempDatas = new JSONArray();
		JSONArray tempNames = new JSONArray();
		for(int i = 0; i < strs.length; i++){
            String[] sts = strs[i].split("\\.");
            for( int j = 0; j < allFieldDatas.length(); j++){
                JSONObject ob = allFieldDatas.getJSONObject(j);
                boolean areTableNameSame = ComparatorUtils.equals(getEscapeName(ob, BI_TABLE_NAME), sts[0]);
                // A second part equal to the localized record-number label matches any field of
                // that table, so the first field found in it is taken.
                boolean areFieldNameSame = ComparatorUtils.equals(getEscapeName(ob, BI_FIELD_NAME), sts[1]) ||
										   ComparatorUtils.equals(sts[1], Inter.getLocText("FR-Designer_Record-Number"));
                if(areTableNameSame && areFieldNameSame){
                	tempDatas.put(ob);
                	tempNames.put(strs[i]);
                	break;
                }
            }
        }
		// The second pass turns each matched pair into a target object named after the requested
		// string.
		for (int i = 0; i < tempDatas.length(); i++) {
			//Record-Number没有选中点，默认选择第一项
			String fieldName = StringUtils.isBlank(tempNames.getString(i)) ?
							   tempDatas.getJSONObject(i).optString(BI_FIELD_NAME, null) :
					           tempNames.getString(i);
            JSONObject obj = new JSONObject();
            obj.put("name", fieldName);
            // Index 1 exists because names were normalized to contain a dot. Record-number
            // requests become count targets over the matched datum; all others become summed
            // numeric targets.
            if (ComparatorUtils.equals(fieldName.split("\\.")[1], Inter.getLocText("FR-Designer_Record-Number"))) {
            		createJsonObjectRecordNumber(obj, tempDatas.getJSONObject(i));
                } else {
                    obj.put(BI_DATA_TYPE, BI_TARGET_NUMBER);
                    obj.put(BI_ELEMENT, tempDatas.getJSONObject(i));
                    obj.put(BI_DATA_SUMMARY, BI_SUMMARY_SUM);
                }
                result.put(obj);
        }
	}
	
	/**
	 * Copies the datum's top-level keys into a new object before it goes under table_infor, so the
	 * entry in allFieldDatas is not placed into the result itself.
	 */
	private void createJsonObjectRecordNumber(JSONObject obj, JSONObject tableInfor) throws JSONException {
			JSONObject object = new JSONObject();
			Iterator<String> keys = tableInfor.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				object.put(key, tableInfor.opt(key));
			}
			obj.put(BI_DATA_TYPE, BI_TARGET_COUNT);
			obj.put(BI_TABLEINFOR_NAME, object);
	}
	
	/**
	 * Prefers a non-blank "<key>_text" display value over the raw value, then trims. Example:
	 * table_name "t1" with table_name_text " Sales " gives "Sales"; with no _text key it gives
	 * "t1"; if both are missing it gives "".
	 */
	public static String getEscapeName(JSONObject object, String keyName){
		String originHint = object.optString(keyName, "");
		String escape = originHint;
		try {
				String hintText = object.getString(keyName + "_text");
				escape = StringUtils.isNotBlank(hintText) ? hintText : originHint;
		} catch (JSONException e) {
			//没有_text字段时使用原名
		}
		return StringUtils.isEmpty(escape) ? "" : escape.trim();
	}
	
	/**
     * 获取所有的字段数据
     * @param targets 所有可选字段数据
     * @return 如果是没有字段数据的，就返回表数据
     */
    public JSONArray getAllFieldDatas(JSONArray targets){
    	// Flattens the target list. Example: [A with fields f1 and f2, B with an empty field list]
    	// gives [f1, f2, B].
    	JSONArray result = new JSONArray();
    	for(int i = 0; i < targets.length(); i++){
    		JSONArray fields;
			try {
				// A target without a "fields" array, or with a non-object entry in it, is logged
				// and skipped, and the loop goes on.
				fields = targets.getJSONObject(i).getJSONArray("fields");
				//如果为0说明非拥有下属的字段，就把自身添加进去。否则就添加下属的字段。
	            if(fields.length() == 0){
	            	result.put(targets.getJSONObject(i));
	            }
	            else{
	            	for(int j = 0; j < fields.length(); j++){
	            		result.put(fields.getJSONObject(j));
	            	}
	            }
			} catch (JSONException e) {
				FRLogger.getLogger().error(e.getMessage());
			}
    	}	
    	return result;
    }
    
    /**
     * 直接传入字段名字符串，然后得到生成的JSONObject数组对象
     * @param fieldNames 字段名
     * @param allTargets 所有可选字段信息
     * @return 以dimensions数组对象形式返回
     * @throws JSONException
     */
    public JSONArray createDimensions(String fieldNames, JSONArray allTargets) throws JSONException{
    	// A blank field list returns null rather than an empty array.
    	if(StringUtils.isBlank(fieldNames)){
    		return null;
    	}
    	String[] strs = fieldNames.split(",");
    	JSONArray dimensions = new JSONArray();
    	
    	JSONArray allFieldDatas = getAllFieldDatas(allTargets);

    	for(int i = 0; i < strs.length; i++){
    		String[] sts = strs[i].split("\\.");
    		// A one-part name is matched as table.table; unlike createTargets, the "name" written
    		// below keeps the string as the caller wrote it.
    		if(sts.length < 2){
    			//如果后一项没有，则与第一项一样
    			sts = new String[]{sts[0], sts[0]};
    		}
    		// One object is added per requested name even when nothing matches; an unmatched name
    		// yields an empty object, so output positions line up with input order.
    		JSONObject object = new JSONObject();
    		for(int j = 0; j < allFieldDatas.length(); j++){
    			JSONObject result = allFieldDatas.getJSONObject(j);
	    		   if(ComparatorUtils.equals(getEscapeName(result, BI_TABLE_NAME),sts[0])
	    				   && ComparatorUtils.equals(getEscapeName(result, BI_FIELD_NAME),sts[1])){
		                 object.put("name", strs[i]);
		                 // The dimension type is copied from the matched field's field_type, and
		                 // sorting defaults to ascending.
		                 object.put(BI_DATA_TYPE, result.get(BI_FIELD_TYPE));
		                 object.put(BI_ELEMENT, result);
		                 object.put("sort", new JSONObject().put(BI_DATA_TYPE, BI_SORT_ASC));
		                 // A third segment picks the date grouping by comparing it with localized
		                 // labels. Example: "Orders.Date.<localized month label>" gives group 3,
		                 // and an unknown label leaves group 0.
		                 if(sts.length == 3){
		                	 int groupType = BI_DATEGROUP_YMD;
		                	  if(ComparatorUtils.equals(sts[2], Inter.getLocText("FR-Designer_Year"))){
		                		  groupType = BI_DATEGROUP_Y;
		                	  }
		                	  else if(ComparatorUtils.equals(sts[2], Inter.getLocText("FR-Designer_Month"))){
		                		  groupType = BI_DATEGROUP_M;
		                	  }
		                	  else if(ComparatorUtils.equals(sts[2], Inter.getLocText("FR-Designer_Quarter"))){
		                		  groupType = BI_DATEGROUP_S;
		                	  }
		                	  else if(ComparatorUtils.equals(sts[2], Inter.getLocText("FR-Designer_Sche-Week"))){
		                		  groupType = BI_DATEGROUP_W;
		                	  }
		                	  object.put("group", groupType);
		                 }
		                 break;
	    		   }
    		}
    		dimensions.put(object);
    	}
    	
    	return dimensions;
    }
    
    
    /**
     * 直接传入XMLATreeNodeField对象，然后得到生成的JSONObject对象，去掉调用的地方的重复功能运算
     * @param field 逻辑方块对象
     * @param targets 所有可用字段
     * @return 以条件JSONObject对象形式返回
     * @throws JSONException 
     */
    public JSONObject createSelectConditions(XMLATreeNodeField field, JSONArray targets, ParameterProvider[] parameterProviders) throws JSONException{
    	// A null field gives an empty object with neither the andor key nor the condition key.
    	if(field == null){
    		return new JSONObject();
    	}
    	String andor = "and";
    	JSONObject result = new JSONObject(); 
    	// Only a list field can switch to "or", and only when it reports an or join; a single node
    	// always uses "and".
    	if(!field.isNode() && ((XMLAListField)field).hasOrJoin()){
    		andor = "or";
    	}
    	result.put("andor", andor);
    	JSONArray allFieldDatas = getAllFieldDatas(targets);
    
    	JSONArray condition = new JSONArray();
    	
    	//把condition这个JSONArray对象拼装好
    	boolean isNode = field.isNode();
    	// A single node yields one condition entry; a list yields one entry per join field.
    	int jfcount = isNode ? 1 : ((XMLAListField)field).getJoinFieldCount();
    	try{
	    	for(int i = 0; i < jfcount; i++){
	    		JSONObject ja = new JSONObject();
	        	for(int j = 0; j < allFieldDatas.length(); j++){
	        		// The field for entry i is looked up again on each pass of the inner loop; for
	        		// a node it is always the field itself.
	        		XMLATreeNodeField jf = isNode
	        				 					? field
	        				 					: ((XMLAListField)field).getJoinField(i).getField();
	        				
	        		// The first edit value is expected in "table.field" form and is compared
	        		// through getEscapeName, like the targets.
	        		String[] strs = jf.getFirstEditValue().toString().split("\\.");
	        		JSONObject fieldData = allFieldDatas.getJSONObject(j);
	        		if(ComparatorUtils.equals(getEscapeName(fieldData, BI_TABLE_NAME), strs[0])
		                    && ComparatorUtils.equals(getEscapeName(fieldData, BI_FIELD_NAME), strs[1])){
	        			// Types other than 0, 1 and 3 keep only field_type and the element, with
	        			// no condition type or value.
	        			int type = fieldData.getInt(BI_FIELD_TYPE);
	        			ja.put(BI_FIELD_TYPE, type);
	        			ja.put(BI_ELEMENT, fieldData);
		                //field类型共有0,1,3
		                //数字类型
		                if(type == 0){
		                	dealWithNumberField(ja, jf, parameterProviders);
		                }
		                //字符类型
		                else if (type == 1){
		                	dealWithStringField(ja, jf, parameterProviders);
		                }
		                //日期类型
		                else if (type == 3){
		                	dealWithDateField(ja, jf, parameterProviders);
		                }
		                break;
	        		}
	        	}
	        	//把每项添加进数组condition中
	        	condition.put(ja);
	    	}
    	}
    	catch(JSONException e){
    		// A JSON error stops the loop; it is logged, and the entries collected so far are
    		// still returned.
    		FRLogger.getLogger().error(e.getMessage());
    	}
    	result.put("condition", condition);
    	return result;
    }

    
    /**
     * 处理数字类型的select 
     * @param ja 根condition结构中的单个对象
     * @param jf 逻辑方块对象
     */
    private void dealWithNumberField(JSONObject ja, XMLATreeNodeField jf, ParameterProvider[] parameterProviders) throws JSONException{
    	// IN maps to 0 and NOT_IN to 1, both with a min/max range; compare codes 14 and 15 map to
    	// 2 and 3 with an empty value object. Any other compare leaves type 0 with an empty value.
    	int type = BI_TARGET_NUMBER;
    	
    	JSONObject value = new JSONObject();
    	//在和所有都大于还是小于
    	if(ComparatorUtils.equals(jf.getFirstCompare(), Integer.valueOf(XMLATreeNodeField.IN))){
    		type = BI_TARGET_NUMBER;
    		putDataWhenContainOrNot(value, jf, parameterProviders);
    	}
    	//有一个满足就好
    	else if(ComparatorUtils.equals(jf.getFirstCompare(), Integer.valueOf(XMLATreeNodeField.NOT_IN))){
    		type = 1;
    		putDataWhenContainOrNot(value, jf, parameterProviders);
    	}
    	else if(ComparatorUtils.equals(jf.getFirstCompare(), Integer.valueOf(14))){
    		type = 2;
    	}
    	else if(ComparatorUtils.equals(jf.getFirstCompare(), Integer.valueOf(15))){
    		type = 3;
    	}
    	ja.put(BI_DATA_TYPE, type);
    	//把具体数值对象添加进对象ja中
    	ja.put("value", value);    	
    }
    
    /**
     * Edit values 0 and 1 give the lower and upper bounds, and each compare is CLOSED when its
     * bound is inclusive. Example: values [5, 10] with compares [CLOSED, other] give min 5.0,
     * closemin true, max 10.0, closemax false.
     */
    private void putDataWhenContainOrNot(JSONObject value, XMLATreeNodeField jf, ParameterProvider[] parameterProviders) throws JSONException {
            Object[] editValues = jf.getEditValues();
            Integer[] compares = jf.getCompares();
            //注意editValues中的数据是有可能不切名称大小的，如5<a<10
            value.put("min", dealWithNumber(editValues[0], parameterProviders));
            value.put("closemin", ComparatorUtils.equals(Integer.valueOf(XMLATreeNodeField.CLOSED), compares[0]));
            value.put("max", dealWithNumber(editValues[1], parameterProviders));
            value.put("closemax", ComparatorUtils.equals(Integer.valueOf(XMLATreeNodeField.CLOSED), compares[1]));
    }

    /**
     * A Double is returned as is and an Integer is widened, so 5 becomes 5.0. A parameter is
     * resolved through a template of its text and a formula is evaluated; anything else uses its
     * text. Null or empty text gives 0.0, and non-numeric text makes Double.parseDouble throw
     * NumberFormatException.
     */
    private Object dealWithNumber(Object vo, ParameterProvider[] ps) {
    	String str = vo == null ? "" : vo.toString();
		if(vo instanceof ParameterProvider){
			str = ParameterHelper.analyze4Templatee(vo.toString(), ps);
		}
		else if(vo instanceof Double){
			return vo;
		} 
		else if(vo instanceof Integer){
			return Double.parseDouble(vo.toString());
		}
		else if(vo instanceof FormulaProvider){
			str = evalFormula(ps, (FormulaProvider) vo);
		}

		//如果vo为空时   返回0
		return ComparatorUtils.equals(str, "") ? 0.0
											 : Double.parseDouble(str);
	}

	/**
	 * Evaluates the formula with the given parameters as a namespace; an evaluation error yields
	 * "", which dealWithNumber turns into 0.0.
	 */
	private String evalFormula(ParameterProvider[] ps, FormulaProvider vo) {
		Calculator calculator = Calculator.createCalculator();
		calculator.pushNameSpace(ParameterMapNameSpace.create(ps));
		try {
			return String.valueOf(calculator.eval(vo.getContent()));
		} catch (UtilEvalError e) {
			return "";
		}
	}


	/**
     * 处理字符类型的select 
     * @param ja 根condition结构中的单个对象
     * @param jf 逻辑方块对象
     */
    private void dealWithStringField(JSONObject ja, XMLATreeNodeField jf, ParameterProvider[] ps) throws JSONException{
    	// Only the first edit value is used, turned into text: a formula is evaluated, a Date uses
    	// its GMT string, a parameter is resolved as "${name}", and anything else uses
    	// String.valueOf, so null becomes "null".
    	int type = BI_TARGET_NUMBER;
    	
    	Integer firstCompare = jf.getFirstCompare();
		Object value = jf.getEditValues()[0];
		String text;
		if (value instanceof FormulaProvider) {
			text = evalFormula(ps, (FormulaProvider) value);
		}else if (value instanceof Date){
			text = ((Date) value).toGMTString();
		}else if(value instanceof ParameterProvider){
			text = ParameterHelper.analyze4Templatee("${" + ((ParameterProvider) value).getName() + "}", ps);
		}else {
			text = String.valueOf(value);
		}
		// IN and NOT_IN strip parentheses and split on commas, so "(a,b)" gives ["a","b"]. Codes
		// 10, 11, 6 and 8 send the text whole under the like, not-like, start and end types; codes
		// 14 and 15 send no value.
		if (ComparatorUtils.equals(firstCompare, Integer.valueOf(XMLATreeNodeField.IN))) {
			type = BI_TARGET_NUMBER;
			ja.put("value", text.replaceAll("[()]", "").split(","));
		}
		// 有一个满足就好
		else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(XMLATreeNodeField.NOT_IN))) {
			type = 1;
			ja.put("value", text.replaceAll("[()]", "").split(","));
		} else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(10))) {
			type = BI_STRING_TYPE_LIKE;
			ja.put("value", text);
		} else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(11))) {
			type = BI_STRING_TYPE_NOTLIKE;
			ja.put("value", text);
		} else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(14))) {
			type = BI_STRING_TYPE_ISNULL;
		} else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(15))) {
			type = BI_STRING_TYPE_NOTNULL;
		} else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(6))) {
			type = BI_STRING_TYPE_START;
			ja.put("value", text);
		} else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(8))) {
			type = BI_STRING_TYPE_END;
			ja.put("value", text);
		}
		// A compare that matches none of the branches leaves type 0 with no value key.
		ja.put(BI_DATA_TYPE, type);
       
    }
    
    /**
     * 处理日期类型的select 
     * @param ja 根condition结构中的单个对象
     * @param jf 逻辑方块对象
     */
    private void dealWithDateField(JSONObject ja, XMLATreeNodeField jf, ParameterProvider[] ps) throws JSONException{
    	// IN and NOT_IN (types 0 and 1) carry a start/end range in epoch milliseconds; codes 14
    	// and 15 map to types 2 and 3 with an empty value object.
    	int type = BI_TARGET_NUMBER;
    	
    	JSONObject value = new JSONObject();
    	
    	Integer firstCompare = jf.getFirstCompare();
		if (ComparatorUtils.equals(firstCompare, Integer.valueOf(XMLATreeNodeField.IN))) {
			type = BI_TARGET_NUMBER;
			dealWithDateNumber(value, jf, ps);
		}
		// 有一个满足就好
		else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(XMLATreeNodeField.NOT_IN))) {
			type = 1;
			dealWithDateNumber(value, jf, ps);
		} else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(14))) {
			type = 2;
		} else if (ComparatorUtils.equals(firstCompare, Integer.valueOf(15))) {
			type = 3;
		}

        ja.put(BI_DATA_TYPE, type);
        ja.put("value", value);
       
    }
    
    /**
     * 处理日期数字的对象
     * @param value 根value结构的对象
     * @param jf 逻辑方块对象
     */
    private void dealWithDateNumber(JSONObject value, XMLATreeNodeField jf , ParameterProvider[] ps)throws JSONException{
        // A null bound is left out, which leaves that side of the range open; the end is read only
        // when a second edit value exists.
        Object[] editValues = jf.getEditValues();
        if(editValues[0] != null){
			value.put("start", evalDatePara(editValues[0], ps));
		}
        if(editValues.length > 1 && editValues[1] != null){
        	value.put("end", evalDatePara(editValues[1], ps));
        }
    }

	/**
	 * A parameter written as "$d" without braces is rewritten to "${d}" before it is resolved.
	 * Resulting text is parsed as a date, a Date becomes epoch milliseconds, and any other value,
	 * such as a number, passes through unchanged.
	 */
	private Object evalDatePara(Object vo, ParameterProvider[] ps) {
		Object obj = vo;
		if(vo instanceof ParameterProvider){
			String str = vo.toString();
			if (str.indexOf("{") == -1 && str.startsWith("$")) {
				vo = "${" + str.substring(1) + "}";
			}
			obj = ParameterHelper.analyze4Templatee(vo.toString(), ps);
		}
		else if(vo instanceof FormulaProvider){
			obj = evalFormula(ps, (FormulaProvider) vo);
		}
		if(obj instanceof String){
			obj = DateUtils.string2Date((String)obj, true);
		}
		if(obj instanceof Date){
			obj = ((Date)obj).getTime();
		}
		return obj;
	}

    /**
     * 连接msg
     * 
     * @param isSuccessful 结果
     * @return 信息
     */
    public String connectMessage(boolean isSuccessful) {
        // Builds the localized success or failure text; getAllCubes uses the failure text as its
        // exception message.
        if (isSuccessful) {
            return Inter.getLocText("Datasource-Connection_successfully") + "!";
        } else {
            return Inter.getLocText("Datasource-Connection_failed") + "!";
        }
    }
    
    /**
     * 添加接口的类
     * 
     * @param connections
     *            连接类列表
     * @param name
     *            名字
     * @param supportClasses
     *            关联的新地址类列表，如果该连接属于其中之一，就加入到connections列表中
     */
    @Override
    public void addConnection(List<String> connections, String name, Class<? extends Connection>[] supportClasses) {
        // The name is added at most once, as soon as this class is an instance of any of the
        // supported classes.
        for (Class<? extends Connection> supportClass : supportClasses) {
            if (StableUtils.classInstanceOf(this.getClass(), supportClass)) {
                connections.add(name);
                break;
            }
        }
    }

    /**
     * 克隆一个对象
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // A field-by-field copy; all fields are Strings, including the cached path, so the copy
        // shares them.
        return super.clone();
    }

    /**
     * 获得主机名
     * 
     * @return 主机名 hostname
     */
    public String getHostName() {
        return this.hostName;
    }

    /**
     * 设置主机名
     * 
     * @param hostName
     *            主机名
     */
    public void setHostName(String hostName) {
        // Changing any part of the address clears the cached URL so the next request rebuilds it.
        this.hostName = hostName;
        this.path = StringUtils.EMPTY;
    }

    /**
     * 获得端口号
     * 端口号
     */
    public String getConPort() {
        return this.conPort;
    }

    /**
     * 设置端口号
     * 
     * @param conPort
     *            端口号
     */
    public void setConPort(String conPort) {
        this.conPort = conPort;
        this.path = StringUtils.EMPTY;
    }

    /**
     * 获得项目名
     * 
     * @return 项目名 webname
     */
    public String getWebName() {
        return this.webName;
    }

    /**
     * 设置项目名
     * 
     * @param webName
     *            项目名
     */
    public void setWebName(String webName) {
        this.webName = webName;
        this.path = StringUtils.EMPTY;
    }
    
    public String getServletName() {
        return this.servletName;
    }

    /**
     * 设置servlet名
     * 
     * @param servletName
     *            servlet名
     */
    public void setServletName(String servletName) {
        this.servletName = servletName;
        this.path = StringUtils.EMPTY;
    }

    /**
     * 获得用户名
     * 
     * @return 用户名
     */
    public String getUser() {
        return this.user;
    }

    /**
     * 设置用户名
     * 
     * @param user
     *            用户名
     */
    public void setUser(String user) {
        // User and password are sent as request parameters, not in the URL, so the cached path is
        // kept.
        this.user = user;
    }
    
    /**
     * 获得密码
     * 
     * @return 密码
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * 设置密码
     * 
     * @param password
     *            密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    

    /**
     * 获得非JDBC方式的数据库名
     * 
     * @return 数据库名
     */
    @Override
    public String getOriginalCharsetName() {
    	return null;
    }
    


    /**
     * equals方法
     */
    @Override
    public boolean equals(Object o){
    	// Compares the six stored settings; path is left out, so a URL set through setPath does
    	// not affect equality.
    	if(!(o instanceof FineBiCubeDatabaseConnection)){
    		return false;
    	}
  
        FineBiCubeDatabaseConnection other = (FineBiCubeDatabaseConnection) o;
        return (ComparatorUtils.equals(hostName, other.hostName))
            && (ComparatorUtils.equals(conPort, other.conPort))
            && (ComparatorUtils.equals(webName, other.webName))
            && (ComparatorUtils.equals(servletName, other.servletName))
            && (ComparatorUtils.equals(user, other.user))
            && (ComparatorUtils.equals(password, other.password));
    }

    /**
     * hashCode方法，与equals一致
     */
    @Override
    public int hashCode(){
        // Hashes the same six fields that equals compares.
        return Arrays.hashCode(new Object[]{hostName, conPort, webName, servletName, user, password});
    }

    /**
     * 所有的cube
     *
     * @return 所有cube
     * @throws Exception
     */
    @Override
	public String[] getAllCubes() throws Exception {
		JSONArray pkgs = getAllPackages();
		// A null package list, from an error reply, a non-array reply or a transport failure,
		// becomes an exception with the localized failure message.
		if(pkgs == null){
			throw new Exception(connectMessage(false));
		}
    	String[] result = new String[pkgs.length()];
    	for(int i = 0; i < pkgs.length(); i++){
    		try {
				// An entry that getString rejects becomes null, so the array length always matches
				// the package count.
				result[i] = pkgs.getString(i);
			} catch (JSONException e) {
				result[i] = null;
			}
    	}
    	return result;
	}
    
    private String getResponseMessage(HashMap<String, String> hm) throws Exception {
		// Builds the URL from the four address fields when path is blank; the address setters
		// clear it to force a rebuild.
		if(StringUtils.isBlank(this.path)){
			this.path = "http://" + this.hostName +":" +this.conPort + "/" +this.webName + "/" + this.servletName + "?";
		}
		HttpClient hc = new HttpClient(this.path,hm);
		// The reply body is decoded as GBK.
		return hc.getResponseText("GBK");
	}
	
    
    /**
     * Returns null for the login and session-timeout replies, for non-array JSON and for transport
     * errors, which are logged; callers must handle null.
     */
    private JSONArray getJSONData(HashMap<String, String> hm){
        try{
        	String resultResponse = getResponseMessage(hm);
        	if(ComparatorUtils.equals(resultResponse,"ERROR_LOGIN")
        		|| ComparatorUtils.equals(resultResponse,"ERROR_SESSION_TIMEOUT")){
        		return null;
        	}
        	//如果不是正常的JSON数据,则返回null        
			try {
				return new JSONArray(resultResponse);
			} catch (JSONException e) {
				return null;
			}
    	}
    	catch(Exception e){
    		FRLogger.getLogger().error(e.getMessage());
    	}
        return null;
	}

	public String getPath() {
		return path;
	}

	/**
	 * An explicit URL is used until one of the four address setters clears it.
	 */
	public void setPath(String path) {
		this.path = path;
	}

}
