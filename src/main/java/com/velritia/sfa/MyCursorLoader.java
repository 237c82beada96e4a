/*
 * Integer ids 0, 1 and 2; SubItemCategories evaluates 3 - 1 to 2.
 */
package com.velritia.sfa;

public class MyCursorLoader {
    public static final int PaymentTypeCursor = 0;
    public static final int ItemCategories = 1;
    public static final int SubItemCategories = 3 - 1;
}
