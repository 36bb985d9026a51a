/*
 * A count and a list of Message objects from one response; only the count is exposed.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageList {

	@SerializedName("count")
	private int count;

	@SerializedName("messages")
	private List<Message> messages;

	public int getCount() {
		return count;
	}
}
