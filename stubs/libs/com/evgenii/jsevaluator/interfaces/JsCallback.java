/*
 * Stand-in for com.evgenii.jsevaluator.interfaces.JsCallback (js-evaluator-for-android, which no
 * registry here serves): receives the result of a JsEvaluator call as a string, or its error.
 */
package com.evgenii.jsevaluator.interfaces;

public interface JsCallback {
    void onResult(String value);

    void onError(String errorMessage);
}
