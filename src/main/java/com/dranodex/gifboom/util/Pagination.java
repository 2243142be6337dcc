/*
 * Mutable paging state filled through setters. Only next, hasMore and totalEntries can be read
 * back, and the getters for them carry different names from the setters.
 */
package com.dranodex.gifboom.util;

/**
 * The "paging" object of a list reply (ApiClient.parsePaging), or the paging DatabaseHelper builds
 * for a page of stored messages.
 */
public class Pagination {

	private int current;
	private int next;
	private int previous;
	private int pageSize;
	private int totalEntries;
	private int totalPages;
	private int hasMore;

	public void setCurrent(int current) {
		this.current = current;
	}

	public void setNext(int next) {
		this.next = next;
	}

	public void setPrevious(int previous) {
		this.previous = previous;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setTotalEntries(int totalEntries) {
		this.totalEntries = totalEntries;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	/**
	 * 1 when rows older than the loaded page remain in the database, 0 otherwise.
	 */
	public void setHasMore(int hasMore) {
		this.hasMore = hasMore;
	}

	/**
	 * The page to ask for next; 0 or less means this was the last page.
	 */
	public int getNextPage() {
		// Returns the value passed to setNext, unchanged.
		return next;
	}

	/**
	 * Non-zero while older stored rows remain (see setHasMore).
	 */
	public int getRemainingCount() {
		return hasMore;
	}

	/**
	 * The server's total_entries.
	 */
	public int getTotalCount() {
		// Returns the value passed to setTotalEntries; it is 0 until that setter is called.
		return totalEntries;
	}
}
