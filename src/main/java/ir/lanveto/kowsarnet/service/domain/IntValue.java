/*
 * A response wrapper whose Integer result is read out as a primitive int.
 */
package ir.lanveto.kowsarnet.service.domain;

import java.io.Serializable;

public class IntValue extends BaseResponse<Integer> implements Serializable {

	public int getIntValue() {
		return getResult();
	}
}
