// Stand-in for the report designer's com.fr.stable.CodeUtils: the password encoding of saved connections.
package com.fr.stable;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CodeUtils {
    public static String passwordEncode(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    public static String passwordDecode(String text) {
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
