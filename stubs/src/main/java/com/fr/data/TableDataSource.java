// Stand-in for the report designer's com.fr.data.TableDataSource: the report that holds table datas.
package com.fr.data;

public interface TableDataSource {
}
