/*
 * Holds a page request as page, size, total and count, with a Post and an EventType mode that may
 * be null. The constructor takes values as given with no range checks, so negative or inconsistent
 * numbers reach the getters unchanged.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.service.domain.Post;

public class PagedListRequest {

	private int page;
	private int size;
	private int total;
	private int count;

	private EventType mode;

	private Post item;

	public PagedListRequest(int page, int size, int total, int count, Post item, EventType mode) {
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
