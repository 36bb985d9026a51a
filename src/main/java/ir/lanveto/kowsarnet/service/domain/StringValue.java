/*
 * A response wrapper whose String result is exposed through getStringValue.
 */
package ir.lanveto.kowsarnet.service.domain;

import java.io.Serializable;

public class StringValue extends BaseResponse<String> implements Serializable {

	public String getStringValue() {
		return getResult();
	}
}
