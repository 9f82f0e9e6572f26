// Stand-in for the report designer's com.fr.data.AbstractDataModel: base of the data models.
package com.fr.data;

import com.fr.general.data.DataModel;

public abstract class AbstractDataModel implements DataModel {
}
