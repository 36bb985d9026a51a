/*
 * Response whose result is an Integer; getCount unboxes it, so a null result throws
 * NullPointerException.
 */
package ir.lanveto.kowsarnet.service.domain;

import java.io.Serializable;

public class CountResult extends BaseResponse<Integer> implements Serializable {

    public int getCount() {
        return getResult();
    }
}
