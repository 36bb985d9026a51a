/*
 * Describes a requested list page as page, size, total and count, plus a related Post and an
 * EventType mode. Everything is fixed at construction and read through getters. No check relates
 * page, size, total and count to one another.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Post;

public class ListRequest {

	private int page;
	private int size;
	private int total;
	private int count;

	private EventType mode;

	private Post item;

	public ListRequest(int page, int position, int size, int total, int count, Post item, EventType mode) {
		super();
		this.page = page;
		this.size = size;
		this.total = total;
		this.count = count;
		this.mode = mode;
		this.item = item;
	}

	public EventType getMode() {
		return mode;
	}

	public int getPage() {
		return page;
	}

	public int getSize() {
		return size;
	}

	public int getTotal() {
		return total;
	}

	public Post getItem() {
		return item;
	}

	public int getCount() {
		return count;
	}
}
