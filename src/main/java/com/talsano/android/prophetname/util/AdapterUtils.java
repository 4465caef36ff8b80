/*
 * Mirrors a position within its row of numColumns: with 3 columns, 3 maps to 3 + (3 - 1 - 0) = 5,
 * and 5 maps to 3.
 */
package com.talsano.android.prophetname.util;

public class AdapterUtils {

    public static int getReversePosition(int realPosition, int numColumns) {
        return ((realPosition / numColumns) * numColumns)
                + (numColumns - 1 - (realPosition % numColumns));
    }
}
