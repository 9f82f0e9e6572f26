// Stand-in for the report designer's com.fr.stable.ProductConstants.
package com.fr.stable;

public class ProductConstants {
    public static final String PRODUCT_NAME = "Report Designer";
}
