/*
 * Declares a bare checked exception that has only an implicit no-argument constructor.
 */
package app.api;

public class CacheException extends Exception {
}
