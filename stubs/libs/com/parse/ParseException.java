/*
 * Stand-in for com.parse.ParseException (Parse Android SDK, not served here with the members the app
 * calls): the error a Parse callback receives.
 */
package com.parse;

public class ParseException extends Exception {

    public ParseException(Throwable cause) {
        super(cause);
    }
}
