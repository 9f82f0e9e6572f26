// Stand-in for the report designer's com.fr.json.JSONException.
package com.fr.json;

public class JSONException extends Exception {
    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
