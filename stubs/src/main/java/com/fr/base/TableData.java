// Stand-in for the report designer's com.fr.base.TableData: a table data that builds its rows for a calculator.
package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

public abstract class TableData implements XMLable, Serializable {
    public abstract DataModel createDataModel(Calculator calculator);

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
