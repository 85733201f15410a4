/*
 * Gives WheelView a list's size and items by index; the list is stored as given, not copied.
 */
package com.sydanix.corelib.widget.pickerview.adapter;

import java.util.List;

/**
 * 列表数据的滚轮适配器.
 */
public class ArrayWheelAdapter<T> {

	private final List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.size();
	}

	public T getItem(int index) {
		return items.get(index);
	}
}
