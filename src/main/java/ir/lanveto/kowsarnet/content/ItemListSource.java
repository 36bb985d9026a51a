/*
 * A result source whose payload is a list, adding getItems to read its elements directly.
 */
package ir.lanveto.kowsarnet.content;

import java.util.List;

public interface ItemListSource<C, D> extends ResultSource<C, List<D>> {
    List<D> getItems();
}
