/*
 * Provides a shared Locale constant for Persian as used in Iran.
 */
package ir.lanveto.kowsarnet.util;

import java.util.Locale;

public class PersianLocale {
    public final static Locale FARSI_IR = new Locale("fa", "IR");
}
