/*
 * Post subtype that wraps a response whose result is an ItemList of PostSummary2 entries.
 */
package ir.lanveto.kowsarnet.service.domain;

public class ListResult extends Post {


    private final BaseResponse<ItemList<PostSummary2>> result;

    public ListResult(BaseResponse<ItemList<PostSummary2>> result) {
        this.result = result;
    }

    public BaseResponse<ItemList<PostSummary2>> getResult() {
        return result;
    }
}
