/*
 * Stand-in for com.parse.SaveCallback (Parse Android SDK, not served here with the members the app
 * calls): told when a save has ended, with null or the error.
 */
package com.parse;

public interface SaveCallback {
    void done(ParseException e);
}
