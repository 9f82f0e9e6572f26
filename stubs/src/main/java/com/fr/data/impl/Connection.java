// Stand-in for the report designer's com.fr.data.impl.Connection: a saved data connection.
package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

import java.util.List;

public interface Connection extends XMLable {
    void testConnection() throws Exception;

    java.sql.Connection createConnection() throws Exception;

    String getDriver();

    String getOriginalCharsetName();

    void setOriginalCharsetName(String name);

    String getNewCharsetName();

    void setNewCharsetName(String name);

    void addConnection(List<String> connections, String name, Class<? extends Connection>[] supportClasses);
}
