// Stand-in for the BI cube server that FineBiCubeDatabaseConnection talks to: answers op=fr_bi_third requests on a
// loopback port from two packages of small tables of its own, computing every answer from their rows.
package standin;

import com.fr.data.impl.EmbeddedTableData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BiCubeServer implements HttpHandler {
    private static final int NUMBER = 0;
    private static final int TEXT = 1;
    private static final int DATE = 3;

    /**
     * package, table, then the field names, their types and the rows
     */
    private static final Object[][] TABLES = {
            {"Sales", "trade", new String[]{"region", "amount", "qty", "day"}, new int[]{TEXT, NUMBER, NUMBER, DATE}, new Object[][]{
                    {"East", 120, 4, "2023-02-10"}, {"East", 80, 2, "2023-05-03"}, {"West", 200, 5, "2023-07-21"},
                    {"West", 50, 1, "2023-11-30"}, {"South", 75, 3, "2024-01-15"}, {"South", 130, 6, "2024-03-08"},
                    {"East", 60, 2, "2024-04-19"}, {"West", 90, 3, "2024-06-02"}, {null, 40, 1, "2024-08-27"},
                    {"South", 110, 4, "2024-10-11"}, {"East", 150, 5, "2024-12-24"}, {"Central", 70, 2, null}}},
            {"Hr", "staff", new String[]{"name", "dept", "salary", "hired"}, new int[]{TEXT, TEXT, NUMBER, DATE}, new Object[][]{
                    {"Ann", "Sales", 3000, "2020-03-01"}, {"Bob", "Sales", 2800, "2021-06-15"},
                    {"Carl", "IT", 4100, "2019-09-09"}, {"Dina", "IT", 3900, "2022-01-10"}}}};

    private final HttpServer server;
    private final String user;
    private final String password;
    private int sessions = 0;

    public BiCubeServer(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            answer = answer(readParams(exchange));
        } catch (Exception e) {
            answer = String.valueOf(e).getBytes("GBK");
        }
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private Map<String, String> readParams(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private byte[] answer(Map<String, String> params) throws Exception {
        String cmd = params.get("cmd");
        String text;
        if (!"fr_bi_third".equals(params.get("op")) || !user.equals(params.get("fsusername"))
                || !password.equals(params.get("fspassword"))) {
            text = "ERROR_LOGIN";
        } else if ("create_session".equals(cmd)) {
            text = new JSONObject().put("sessionID", "session" + (++sessions)).toString();
        } else if ("get_all_package".equals(cmd)) {
            JSONArray packages = new JSONArray();
            for (Object[] table : TABLES) {
                packages.put(table[0]);
            }
            text = packages.toString();
        } else if ("get_all_targets".equals(cmd)) {
            text = tables(params.get("package_name"), null, true).toString();
        } else if ("get_all_dimensions".equals(cmd)) {
            text = tables(params.get("package_name"), params.get("targets"), false).toString();
        } else if ("get_all_fields".equals(cmd)) {
            text = tables(params.get("package_name"), null, null).toString();
        } else if ("load_data".equals(cmd)) {
            return loadData(new JSONArray(params.get("targets")), new JSONArray(params.get("dimensions")),
                    new JSONObject(params.get("condition")));
        } else {
            text = "true";
        }
        return text.getBytes("GBK");
    }

    private static JSONObject field(Object[] table, int i) {
        return new JSONObject().put("table_name", table[1]).put("field_name", ((String[]) table[2])[i])
                .put("field_type", ((int[]) table[3])[i]);
    }

    /**
     * The tables of the package with their fields: numbers only (targets), no numbers (dimensions, of the
     * targets' tables where targets are given) or all (numbers null).
     */
    private static JSONArray tables(String pkg, String targets, Boolean numbers) {
        JSONArray tables = new JSONArray();
        for (Object[] table : TABLES) {
            if (table[0].equals(pkg) && (targets == null || targets.contains("\"table_name\":\"" + table[1] + "\""))) {
                JSONArray fields = new JSONArray();
                for (int i = 0; i < ((int[]) table[3]).length; i++) {
                    if (numbers == null || numbers == (((int[]) table[3])[i] == NUMBER)) {
                        fields.put(field(table, i));
                    }
                }
                tables.put(new JSONObject().put("table_name", table[1]).put("fields", fields));
            }
        }
        return tables;
    }

    private static Object[] findTable(JSONObject element) {
        for (Object[] table : TABLES) {
            if (table[1].equals(element.optString("table_name"))) {
                return table;
            }
        }
        throw new IllegalArgumentException("Unknown table " + element);
    }

    private static Object value(Object[] table, Object[] row, JSONObject element) throws Exception {
        int index = Arrays.asList((String[]) table[2]).indexOf(element.optString("field_name"));
        if (index < 0 || row[index] == null) {
            return null;
        }
        return ((int[]) table[3])[index] == DATE ? new SimpleDateFormat("yyyy-MM-dd").parse((String) row[index]) : row[index];
    }

    /**
     * The rows of the targets' table that pass the condition, grouped by the dimensions (a date by its group), each
     * target summed or, for a record number, counted; columns are the targets, then the dimensions.
     */
    private byte[] loadData(JSONArray targets, JSONArray dimensions, JSONObject condition) throws Exception {
        JSONObject first = targets.getJSONObject(0);
        Object[] table = findTable(first.has("statistics_element") ? first.getJSONObject("statistics_element") : first.getJSONObject("table_infor"));
        Map<List<Object>, double[]> groups = new TreeMap<List<Object>, double[]>(new Comparator<List<Object>>() {
            public int compare(List<Object> a, List<Object> b) {
                return String.valueOf(a).compareTo(String.valueOf(b));
            }
        });
        for (Object[] row : (Object[][]) table[4]) {
            if (!accept(table, row, condition)) {
                continue;
            }
            List<Object> key = new ArrayList<Object>();
            for (int d = 0; d < dimensions.length(); d++) {
                JSONObject dimension = dimensions.getJSONObject(d);
                key.add(group(value(table, row, dimension.getJSONObject("statistics_element")), dimension.optInt("group", 0)));
            }
            double[] sums = groups.containsKey(key) ? groups.get(key) : new double[targets.length()];
            for (int t = 0; t < targets.length(); t++) {
                JSONObject target = targets.getJSONObject(t);
                Object v = target.getInt("type") == 4 ? Integer.valueOf(1) : value(table, row, target.getJSONObject("statistics_element"));
                sums[t] += v == null ? 0 : ((Number) v).doubleValue();
            }
            groups.put(key, sums);
        }
        EmbeddedTableData data = new EmbeddedTableData();
        for (int t = 0; t < targets.length(); t++) {
            data.addColumn(targets.getJSONObject(t).getString("name"));
        }
        for (int d = 0; d < dimensions.length(); d++) {
            data.addColumn(dimensions.getJSONObject(d).getString("name"));
        }
        for (Map.Entry<List<Object>, double[]> group : groups.entrySet()) {
            List<Object> row = new ArrayList<Object>();
            for (int t = 0; t < targets.length(); t++) {
                row.add(targets.getJSONObject(t).getInt("type") == 4 ? (Object) (int) group.getValue()[t] : (Object) group.getValue()[t]);
            }
            row.addAll(group.getKey());
            data.getRowData().add(row);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(data);
        out.close();
        return bytes.toByteArray();
    }

    private static Object group(Object value, int group) {
        if (!(value instanceof Date)) {
            return value;
        }
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setMinimalDaysInFirstWeek(4);
        c.setTime((Date) value);
        int year = c.get(Calendar.YEAR);
        switch (group) {
            case 1:
                return String.valueOf(year);
            case 2:
                return year + " Q" + (c.get(Calendar.MONTH) / 3 + 1);
            case 3:
                return String.format("%d-%02d", year, c.get(Calendar.MONTH) + 1);
            case 4:
                return String.format("%d W%02d", year, c.get(Calendar.WEEK_OF_YEAR));
            default:
                return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
    }

    private static boolean accept(Object[] table, Object[] row, JSONObject condition) throws Exception {
        JSONArray conditions = condition.optJSONArray("condition");
        boolean or = "or".equals(condition.optString("andor"));
        boolean result = !or;
        int tested = 0;
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            JSONObject c = conditions.getJSONObject(i);
            if (!c.has("type")) {
                continue;
            }
            tested++;
            boolean pass = test(value(table, row, c.getJSONObject("statistics_element")), c.getInt("field_type"), c.getInt("type"), c.opt("value"));
            result = or ? result || pass : result && pass;
        }
        return result || tested == 0;
    }

    private static boolean test(Object v, int fieldType, int type, Object value) {
        if (fieldType != TEXT) {
            if (type >= 2) {
                return (v == null) == (type == 2);
            }
            JSONObject range = (JSONObject) value;
            boolean in = v != null;
            double x = v instanceof Date ? ((Date) v).getTime() : v == null ? 0 : ((Number) v).doubleValue();
            String min = fieldType == NUMBER ? "min" : "start";
            String max = fieldType == NUMBER ? "max" : "end";
            if (in && range.has(min)) {
                double bound = range.getDouble(min);
                in = range.optBoolean("closemin", true) ? x >= bound : x > bound;
            }
            if (in && range.has(max)) {
                double bound = range.getDouble(max);
                in = range.optBoolean("closemax", true) ? x <= bound : x < bound;
            }
            return in == (type == 0);
        }
        String s = (String) v;
        switch (type) {
            case 0:
            case 1:
                List<Object> list = value instanceof JSONArray ? ((JSONArray) value).toList() : Arrays.asList(value);
                return (s != null && list.contains(s)) == (type == 0);
            case 2:
                return s != null && s.contains(String.valueOf(value));
            case 3:
                return s == null || !s.contains(String.valueOf(value));
            case 4:
                return s == null;
            case 5:
                return s != null;
            case 6:
                return s != null && s.startsWith(String.valueOf(value));
            default:
                return s != null && s.endsWith(String.valueOf(value));
        }
    }
}
