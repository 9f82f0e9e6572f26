// Stand-in for the report designer's com.fr.file.DatasourceManagerProvider: the saved connections by name.
package com.fr.file;

import com.fr.data.impl.Connection;

import java.util.Iterator;

public interface DatasourceManagerProvider {
    Connection getConnection(String name);

    Iterator<String> getConnectionNameIterator();

    void putConnection(String name, Connection connection);
}
