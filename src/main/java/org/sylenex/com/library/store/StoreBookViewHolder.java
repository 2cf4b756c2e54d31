package org.sylenex.com.library.store;

public class StoreBookViewHolder {
	String sortTitle;
}
