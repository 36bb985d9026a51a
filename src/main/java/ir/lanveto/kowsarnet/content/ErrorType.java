/*
 * Turns exceptions from service and cache calls into a few error kinds, and each kind into a
 * localized message read from the application context's string resources. Callers chain
 * fromException(e).getMessage() to get text for toasts and error responses.
 */
package ir.lanveto.kowsarnet.content;

import app.api.CacheException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public enum ErrorType {
    UNKNOWN_ERROR(Exception.class),
    NETWORK_ERROR(UnknownHostException.class),
    CONNECTION_TIME_OUT(TimeoutException.class, SocketTimeoutException.class),
    DATA_INVALID(JsonSyntaxException.class, MalformedJsonException.class),
    CACHE_INVALID(CacheException.class);

    ErrorType(Class<? extends Exception>... exception) {
        this.exceptions = exception;
    }

    /**
     * Matching compares exact classes, so a subclass of a listed exception does not match it, and
     * UNKNOWN_ERROR matches in the loop only when the class is Exception itself. An
     * ExecutionException is unwrapped by recursing on its cause: one wrapping a
     * SocketTimeoutException yields CONNECTION_TIME_OUT.
     */
    public static ErrorType fromException(Throwable throwable) {
        for (ErrorType t : values()) {
            for (Class<? extends Exception> exception : t.exceptions) {
                if (exception.equals(throwable.getClass()))
                    return t;
            }
        }
        if (throwable instanceof ExecutionException) {
            return fromException(throwable.getCause());
        }
        return UNKNOWN_ERROR;
    }

    /**
     * Exception classes this kind stands for, taken from the varargs constructor; fromException
     * scans kinds in declaration order.
     */
    private Class<? extends Exception>[] exceptions;

    public String getMessage() {
        int resourceId;
        switch (this) {
            case CONNECTION_TIME_OUT:
                resourceId = R.string.message_connection_timeout;
                break;
            case DATA_INVALID:
                resourceId = R.string.message_data_invalid;
                break;
            case NETWORK_ERROR:
                resourceId = R.string.message_network_error;
                break;
            case CACHE_INVALID:
                resourceId = R.string.message_network_error;
                break;
            case UNKNOWN_ERROR:
            default:
                resourceId = R.string.message_unknown_error;
                break;
        }
        return KowsarnetApplication.getAppContext().getString(resourceId);
    }
}
