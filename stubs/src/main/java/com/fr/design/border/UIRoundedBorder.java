// Stand-in for the report designer's com.fr.design.border.UIRoundedBorder: a line border.
package com.fr.design.border;

import javax.swing.border.LineBorder;
import java.awt.Color;

public class UIRoundedBorder extends LineBorder {
    public UIRoundedBorder(Color color, int thickness, int roundedCorner) {
        super(color, thickness, roundedCorner > 0);
    }
}
