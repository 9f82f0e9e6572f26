// Stand-in for the report designer's com.fr.base.ParameterHelper: finds the ${name} parameters of texts and fills them in.
package com.fr.base;

import com.fr.stable.ParameterProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParameterHelper {
    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]+)\\}");

    /**
     * The text with each ${name} replaced by that parameter's value; unknown names stay as they are.
     */
    public static String analyze4Templatee(String text, ParameterProvider[] ps) {
        Matcher m = PARAMETER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = m.group();
            for (int i = 0; ps != null && i < ps.length; i++) {
                if (ps[i].getName().equals(m.group(1).trim())) {
                    value = String.valueOf(ps[i].getValue());
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static Parameter[] analyze4Parameters(String[] texts, boolean hasColumnRow) {
        return analyzeAndUnionSameParameters(texts, new Parameter[0]);
    }

    /**
     * The parameters of the texts, in order, each taken from the given ones where a given one has its name.
     */
    public static Parameter[] analyzeAndUnionSameParameters(String[] texts, Parameter[] given) {
        Map<String, Parameter> found = new LinkedHashMap<String, Parameter>();
        for (String text : texts) {
            Matcher m = PARAMETER.matcher(text == null ? "" : text);
            while (m.find()) {
                String name = m.group(1).trim();
                if (!found.containsKey(name)) {
                    Parameter p = new Parameter(name);
                    for (Parameter g : given) {
                        if (g.getName().equals(name)) {
                            p = g;
                        }
                    }
                    found.put(name, p);
                }
            }
        }
        return found.values().toArray(new Parameter[found.size()]);
    }
}
