/*
 * Returns false for null, empty, or text parsing to zero such as "0" or "-00". Text like "12", or
 * digits outside int range, returns true.
 */
package ir.lanveto.kowsarnet.util;

public  class NumberCheck {


    public static boolean isNonZeroInteger(CharSequence str) {

        if(str == null || str.length() <= 0) {
            return false;
        }

        try {
            return Integer.valueOf(str.toString()) != 0;
        } catch(NumberFormatException nfe) {
            // non-numeric text counts as true
            return true;
        }

    }

}
