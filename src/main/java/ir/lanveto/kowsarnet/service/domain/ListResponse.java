/*
 * Response whose result is a list of T. Item access goes through BaseResponse.getResult, so the
 * list is visible only for success codes. error builds a failed response carrying an empty list
 * and a message. The index helpers add bounds and null handling on top of that gated list.
 */
package ir.lanveto.kowsarnet.service.domain;

import java.util.ArrayList;
import java.util.List;

import ir.lanveto.kowsarnet.content.ItemListSource;

public class ListResponse<T>
        extends BaseResponse<List<T>>
        implements ItemListSource<Integer, T> {

    /**
     * Code -2 maps to Failure, so getItems and getResult return null even though an empty list is
     * stored. The class argument only fixes T.
     */
    public static <T> ListResponse<T> error(Class<T> source, String message) {
        ListResponse<T> listResponse = new ListResponse<>(new ArrayList<>());
        listResponse.resultStatusCode = -2;
        listResponse.setMessage(message);
        return listResponse;
    }

    /**
     * Calls super directly, which avoids recursing through the overridden getResult below.
     */
    @Override
    public List getItems() {
        return super.getResult();
    }

    @Override
    public List<T> getResult() {
        return getItems();
    }

    /**
     * Throws NullPointerException for a non-success response, since getResult is then null.
     */
    public void add2(T newItem) {
        getResult().add(newItem);
    }

    /**
     * Only the upper bound is checked here; a negative location still throws
     * IndexOutOfBoundsException from List.get.
     */
    public T get2(int location) {
        /* Check the items size */
        if (location >= getResult().size()) {
            throw new IndexOutOfBoundsException("out of bound Exception!!");
        }

        return getResult().get(location);
    }

    /**
     * Returns null both for an empty list and for a non-success response. For example, a list of
     * three returns index 2.
     */
    public T last() {
        List<T> items = getResult();
        return items != null && items.size() > 0 ? items.get(items.size() - 1) : null;
    }

    public List<T> getItems2() {
        return getResult();
    }

    public ListResponse() {
        super();
    }

    public ListResponse(List<T> items) {
        super(items);
    }
}
