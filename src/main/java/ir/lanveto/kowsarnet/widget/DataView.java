package ir.lanveto.kowsarnet.widget;

/**
 * An item view that shows one item of type D. Adapters and GenericExpandableLayout build the view
 * once and bind each item to it through setData.
 */
public interface DataView<D> {
    void setData(D data);
}
