/*
 * Read-only view of a result: a value of type C, a message and a validity flag.
 */
package ir.lanveto.kowsarnet.content;

public interface ResultSource<C, R> {
    C getValue();
    String getMessage();

    boolean isValid();
}
