// Stand-in for the report designer's com.fr.general.data.TableDataException.
package com.fr.general.data;

public class TableDataException extends Exception {
    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
