// Stand-in for the report designer's com.fr.stable.ReportFunctionProcessor: the functions whose use is recorded.
package com.fr.stable;

public class ReportFunctionProcessor {
    public static final int SSAS = 1;
    public static final int ESSBASE = 2;
    public static final int HANA = 3;
}
