// Stand-in for the report designer's com.fr.base.BaseUtils: reads the designer's icons, null where the image is not on the class path.
package com.fr.base;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.net.URL;

public class BaseUtils {
    public static Icon readIcon(String path) {
        URL url = BaseUtils.class.getResource(path.startsWith("/") ? path : "/" + path);
        return url == null ? null : new ImageIcon(url);
    }
}
