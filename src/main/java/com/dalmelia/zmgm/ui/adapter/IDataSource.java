/*
 * Supplies a list of items of type T to callers.
 */
package com.dalmelia.zmgm.ui.adapter;

import java.util.List;

public interface IDataSource<T> {
	public List<T> getData();
}
