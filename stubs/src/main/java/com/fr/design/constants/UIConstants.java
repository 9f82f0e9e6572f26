// Stand-in for the report designer's com.fr.design.constants.UIConstants.
package com.fr.design.constants;

import java.awt.Color;

public interface UIConstants {
    Color LINE_COLOR = Color.GRAY;
}
