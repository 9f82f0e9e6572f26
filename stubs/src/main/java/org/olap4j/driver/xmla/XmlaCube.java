// Stand-in for an OLAP server behind olap4j's XMLA driver: one cube "Sales" of twelve facts, its olap4j metadata and
// cell sets as java.lang.reflect.Proxy objects answering only the methods that the plug-in calls, and MDX parsed by
// olap4j's parser and evaluated over the facts (members, levels, .Members, {}, (), CrossJoin, Except, Intersect, Union,
// where over one or several tuples).
package org.olap4j.driver.xmla;

import org.olap4j.Cell;
import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.CellSetAxisMetaData;
import org.olap4j.OlapConnection;
import org.olap4j.OlapException;
import org.olap4j.OlapStatement;
import org.olap4j.Position;
import org.olap4j.impl.Named;
import org.olap4j.impl.NamedListImpl;
import org.olap4j.mdx.AxisNode;
import org.olap4j.mdx.CallNode;
import org.olap4j.mdx.IdentifierNode;
import org.olap4j.mdx.IdentifierSegment;
import org.olap4j.mdx.ParseTreeNode;
import org.olap4j.mdx.SelectNode;
import org.olap4j.mdx.parser.impl.DefaultMdxParserImpl;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.Member;
import org.olap4j.metadata.Schema;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class XmlaCube {
    static final String CATALOG = "SalesDB";
    static final String CUBE = "Sales";
    static final String[] DIMENSIONS = {"Region", "Product"};
    static final String[][] LEVELS = {{"Country", "City"}, {"Category", "Item"}};
    static final String[] MEASURES = {"Amount", "Quantity"};
    static final Object[][] FACTS = {
            {"France", "Paris", "Food", "Bread", 120, 40}, {"France", "Paris", "Drink", "Wine", 300, 25},
            {"France", "Lyon", "Food", "Cheese", 210, 30}, {"France", "Lyon", "Drink", "Water", 45, 90},
            {"Spain", "Madrid", "Food", "Bread", 80, 35}, {"Spain", "Madrid", "Drink", "Wine", 150, 15},
            {"Spain", "Seville", "Food", "Cheese", 95, 12}, {"Spain", "Seville", "Drink", "Water", 30, 60},
            {"Italy", "Rome", "Food", "Cheese", 260, 33}, {"Italy", "Rome", "Drink", "Wine", 410, 28},
            {"Italy", "Milan", "Food", "Bread", 70, 30}, {"Italy", "Milan", "Drink", "Water", 55, 75}};

    interface Answer {
        Object answer(Object[] args) throws Exception;
    }

    /**
     * A proxy of the type that answers each named method with a value or an Answer; anything else is unsupported.
     */
    static class Handler implements InvocationHandler {
        final Map<String, Object> answers = new HashMap<String, Object>();
        Object data;

        /**
         * Any method with no answer here throws UnsupportedOperationException, while an olap4j
         * driver's objects implement every method of their interface.
         */
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (answers.containsKey(name)) {
                Object answer = answers.get(name);
                return answer instanceof Answer ? ((Answer) answer).answer(args) : answer;
            } else if (name.equals("equals")) {
                return proxy == args[0];
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (name.equals("toString")) {
                return String.valueOf(answers.get("getUniqueName"));
            }
            throw new UnsupportedOperationException(method.getName());
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Object data, Object... answers) {
        Handler handler = new Handler();
        handler.data = data;
        for (int i = 0; i < answers.length; i += 2) {
            handler.answers.put((String) answers[i], answers[i + 1]);
        }
        return (T) Proxy.newProxyInstance(XmlaCube.class.getClassLoader(), new Class[]{type, Named.class}, handler);
    }

    static OlapConnection connection() {
        final Object[] self = new Object[1];
        Answer statement = new Answer() {
            public Object answer(Object[] args) {
                // executeOlapQuery is answered only for an MDX text. A call with a parsed
                // SelectNode, which OlapStatement also accepts, fails on the cast to String.
                return proxy(OlapStatement.class, null, "close", null, "executeOlapQuery", new Answer() {
                    public Object answer(Object[] args) throws Exception {
                        return execute((String) args[0]);
                    }
                });
            }
        };
        Answer unwrap = new Answer() {
            public Object answer(Object[] args) {
                return self[0];
            }
        };
        // unwrap ignores the interface it is asked for and always gives back this connection.
        // Under the JDBC Wrapper contract, asking for an interface the object does not wrap throws
        // SQLException instead.
        self[0] = proxy(OlapConnection.class, null, "unwrap", unwrap, "close", null,
                "createStatement", statement, "getOlapSchema", schema());
        return (OlapConnection) self[0];
    }

    private static Schema schema() {
        NamedListImpl dimensions = new NamedListImpl();
        List<Measure> measures = new ArrayList<Measure>();
        Dimension measureDimension = proxy(Dimension.class, null, "getName", "Measures",
                "getDimensionType", Dimension.Type.MEASURE);
        dimensions.add((Named) measureDimension);
        for (String measure : MEASURES) {
            measures.add(proxy(Measure.class, null, "getName", measure, "getDimension", measureDimension));
        }
        for (int d = 0; d < DIMENSIONS.length; d++) {
            dimensions.add((Named) proxy(Dimension.class, null, "getName", DIMENSIONS[d],
                    "getDimensionType", Dimension.Type.OTHER, "getDefaultHierarchy", hierarchy(d)));
        }
        NamedListImpl cubes = new NamedListImpl();
        cubes.add((Named) proxy(Cube.class, null, "getName", CUBE, "getMeasures", measures, "getDimensions", dimensions));
        return proxy(Schema.class, null, "getCubes", cubes);
    }

    private static Hierarchy hierarchy(int d) {
        NamedListImpl levels = new NamedListImpl();
        for (int l = 0; l < LEVELS[d].length; l++) {
            levels.add((Named) level(d, l));
        }
        return proxy(Hierarchy.class, null, "getLevels", levels);
    }

    private static Level level(final int d, final int l) {
        String name = d < 0 ? "MeasuresLevel" : LEVELS[d][l];
        return proxy(Level.class, null, "getName", name, "getLevelType", Level.Type.REGULAR,
                "getUniqueName", d < 0 ? "[Measures].[MeasuresLevel]" : "[" + DIMENSIONS[d] + "].[" + name + "]",
                "getMembers", new Answer() {
                    public Object answer(Object[] args) {
                        List<Member> members = new ArrayList<Member>();
                        for (Mem member : levelMembers(d, l)) {
                            members.add(member.toMember());
                        }
                        return members;
                    }
                });
    }

    /**
     * A member: dim -1 is a measure, level then being the measure's index; path holds the names down to it.
     */
    static class Mem {
        final int dim;
        final int level;
        final String[] path;

        Mem(int dim, int level, String[] path) {
            this.dim = dim;
            this.level = level;
            this.path = path;
        }

        String name() {
            return path[path.length - 1];
        }

        String uniqueName() {
            return dim < 0 ? "[Measures].[" + name() + "]" : "[" + DIMENSIONS[dim] + "].[" + LEVELS[dim][level] + "].[" + name() + "]";
        }

        boolean matches(Object[] fact) {
            int offset = dim == 0 ? 0 : LEVELS[0].length;
            for (int k = 0; dim >= 0 && k <= level; k++) {
                if (!fact[offset + k].equals(path[k])) {
                    return false;
                }
            }
            return true;
        }

        Member toMember() {
            return proxy(Member.class, this, "getName", name(), "getUniqueName", uniqueName(),
                    "getLevel", level(dim, level));
        }
    }

    private static List<Mem> levelMembers(int dim, int level) {
        List<Mem> members = new ArrayList<Mem>();
        List<String> seen = new ArrayList<String>();
        int offset = dim == 0 ? 0 : LEVELS[0].length;
        for (Object[] fact : FACTS) {
            String[] path = new String[level + 1];
            for (int k = 0; k <= level; k++) {
                path[k] = (String) fact[offset + k];
            }
            if (!seen.contains(Arrays.toString(path))) {
                seen.add(Arrays.toString(path));
                members.add(new Mem(dim, level, path));
            }
        }
        return members;
    }

    private static int indexOf(String[] names, String name) throws OlapException {
        int index = Arrays.asList(names).indexOf(name);
        if (index < 0) {
            throw new OlapException("Unknown name: " + name);
        }
        return index;
    }

    /**
     * The tuples of a set expression.
     */
    private static List<List<Mem>> evaluate(ParseTreeNode node) throws OlapException {
        List<List<Mem>> tuples = new ArrayList<List<Mem>>();
        if (node instanceof IdentifierNode) {
            List<String> names = new ArrayList<String>();
            for (IdentifierSegment segment : ((IdentifierNode) node).getSegmentList()) {
                names.add(segment.getName());
            }
            String last = names.get(names.size() - 1);
            List<Mem> members = new ArrayList<Mem>();
            if (names.get(0).equals("Measures")) {
                for (int m = 0; m < MEASURES.length; m++) {
                    if (last.equals("Members") || last.equals(MEASURES[m])) {
                        members.add(new Mem(-1, m, new String[]{MEASURES[m]}));
                    }
                }
            } else if (names.size() == 3) {
                int dim = indexOf(DIMENSIONS, names.get(0));
                for (Mem member : levelMembers(dim, indexOf(LEVELS[dim], names.get(1)))) {
                    if (last.equals("Members") || last.equals(member.name())) {
                        members.add(member);
                    }
                }
            }
            if (members.isEmpty()) {
                throw new OlapException("Unknown member: " + node);
            }
            for (Mem member : members) {
                tuples.add(new ArrayList<Mem>(Arrays.asList(member)));
            }
            return tuples;
        }
        CallNode call = (CallNode) node;
        String name = call.getOperatorName();
        List<ParseTreeNode> args = call.getArgList();
        if (name.equals("{}")) {
            for (ParseTreeNode arg : args) {
                tuples.addAll(evaluate(arg));
            }
        } else if (name.equals("()") || name.equalsIgnoreCase("CrossJoin")) {
            tuples = evaluate(args.get(0));
            for (int i = 1; i < args.size(); i++) {
                List<List<Mem>> product = new ArrayList<List<Mem>>();
                for (List<Mem> left : tuples) {
                    for (List<Mem> right : evaluate(args.get(i))) {
                        List<Mem> tuple = new ArrayList<Mem>(left);
                        tuple.addAll(right);
                        product.add(tuple);
                    }
                }
                tuples = product;
            }
        } else if (name.equalsIgnoreCase("Except") || name.equalsIgnoreCase("Intersect") || name.equalsIgnoreCase("Union")) {
            List<List<Mem>> right = evaluate(args.get(1));
            List<String> rightNames = new ArrayList<String>();
            for (List<Mem> tuple : right) {
                rightNames.add(tupleName(tuple));
            }
            List<List<Mem>> candidates = evaluate(args.get(0));
            if (name.equalsIgnoreCase("Union")) {
                candidates.addAll(right);
            }
            List<String> seen = new ArrayList<String>();
            for (List<Mem> tuple : candidates) {
                String tupleName = tupleName(tuple);
                if (!seen.contains(tupleName) && (name.equalsIgnoreCase("Union")
                        || rightNames.contains(tupleName) == name.equalsIgnoreCase("Intersect"))) {
                    seen.add(tupleName);
                    tuples.add(tuple);
                }
            }
        } else {
            throw new OlapException("Unsupported function: " + name);
        }
        return tuples;
    }

    private static String tupleName(List<Mem> tuple) {
        StringBuilder sb = new StringBuilder();
        for (Mem member : tuple) {
            sb.append(member.uniqueName());
        }
        return sb.toString();
    }

    private static boolean selects(List<Mem> tuple, Object[] fact) {
        boolean selected = true;
        for (Mem member : tuple) {
            selected &= member.matches(fact);
        }
        return selected;
    }

    /**
     * The sum of the measure over the facts that every member of the tuple and any tuple of the slicer selects; the
     * measure is the tuple's, else the slicer's, else the first.
     */
    private static Double value(List<Mem> tuple, List<List<Mem>> slicer) {
        int measure = 0;
        List<Mem> members = new ArrayList<Mem>(slicer.isEmpty() ? new ArrayList<Mem>() : slicer.get(0));
        members.addAll(tuple);
        for (Mem member : members) {
            measure = member.dim < 0 ? member.level : measure;
        }
        double sum = 0;
        for (Object[] fact : FACTS) {
            boolean sliced = slicer.isEmpty();
            for (List<Mem> slice : slicer) {
                sliced |= selects(slice, fact);
            }
            sum += sliced && selects(tuple, fact) ? ((Number) fact[LEVELS[0].length + LEVELS[1].length + measure]).doubleValue() : 0;
        }
        return sum;
    }

    /**
     * The dimensions that the set expression names, in the order that they first appear.
     */
    private static void dimensions(ParseTreeNode node, List<Hierarchy> hierarchies, List<Integer> seen) throws OlapException {
        if (node instanceof IdentifierNode) {
            String name = ((IdentifierNode) node).getSegmentList().get(0).getName();
            if (!name.equals("Measures") && !seen.contains(indexOf(DIMENSIONS, name))) {
                seen.add(indexOf(DIMENSIONS, name));
                hierarchies.add(hierarchy(indexOf(DIMENSIONS, name)));
            }
        } else if (node instanceof CallNode) {
            for (ParseTreeNode arg : ((CallNode) node).getArgList()) {
                dimensions(arg, hierarchies, seen);
            }
        }
    }

    static CellSet execute(String mdx) throws OlapException {
        SelectNode select = new DefaultMdxParserImpl().parseSelect(mdx);
        String cube = ((IdentifierNode) select.getFrom()).getSegmentList().get(0).getName();
        if (!CUBE.equals(cube)) {
            throw new OlapException("Unknown cube: " + cube);
        }
        final List<List<Mem>> slicer = new ArrayList<List<Mem>>();
        AxisNode filter = select.getFilterAxis();
        if (filter != null && filter.getExpression() != null) {
            slicer.addAll(evaluate(filter.getExpression()));
        }
        List<AxisNode> axisNodes = new ArrayList<AxisNode>(select.getAxisList());
        List<CellSetAxis> axes = new ArrayList<CellSetAxis>();
        for (int a = 0; a < axisNodes.size(); a++) {
            for (AxisNode axisNode : axisNodes) {
                if (axisNode.getAxis().axisOrdinal() == a) {
                    List<Position> positions = new ArrayList<Position>();
                    for (List<Mem> tuple : evaluate(axisNode.getExpression())) {
                        List<Member> members = new ArrayList<Member>();
                        for (Mem member : tuple) {
                            members.add(member.toMember());
                        }
                        positions.add(proxy(Position.class, tuple, "getMembers", members));
                    }
                    List<Hierarchy> hierarchies = new ArrayList<Hierarchy>();
                    dimensions(axisNode.getExpression(), hierarchies, new ArrayList<Integer>());
                    axes.add(proxy(CellSetAxis.class, null, "getPositions", positions, "getAxisMetaData",
                            proxy(CellSetAxisMetaData.class, null, "getHierarchies", hierarchies)));
                }
            }
        }
        // getCell is answered only for positions given as an array. The forms taking a cell
        // ordinal or a list of coordinates fail on the cast.
        return proxy(CellSet.class, null, "getAxes", axes, "getCell", new Answer() {
            public Object answer(Object[] args) {
                List<Mem> tuple = new ArrayList<Mem>();
                for (Object position : (Object[]) args[0]) {
                    tuple.addAll((List<Mem>) ((Handler) Proxy.getInvocationHandler(position)).data);
                }
                // A tuple that no fact matches gets 0.0 here. olap4j would give an empty cell,
                // whose value is null.
                return proxy(Cell.class, null, "getValue", value(tuple, slicer));
            }
        });
    }
}
