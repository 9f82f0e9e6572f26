// Stand-in for the report designer's com.fr.file.DatasourceManager: the designer's saved connections, in memory.
package com.fr.file;

import com.fr.data.impl.Connection;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatasourceManager implements DatasourceManagerProvider {
    private static final DatasourceManager INSTANCE = new DatasourceManager();
    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();

    public static DatasourceManagerProvider getProviderInstance() {
        return INSTANCE;
    }

    public Connection getConnection(String name) {
        return name == null ? null : connections.get(name);
    }

    public Iterator<String> getConnectionNameIterator() {
        return connections.keySet().iterator();
    }

    public void putConnection(String name, Connection connection) {
        connections.put(name, connection);
    }
}
