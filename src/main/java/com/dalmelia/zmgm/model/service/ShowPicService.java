/*
 * An eagerly created singleton holding an ordered list of picture paths that callers append to,
 * read by index and reset.
 */
package com.dalmelia.zmgm.model.service;

import java.util.ArrayList;
import java.util.List;

public class ShowPicService {

	private static final ShowPicService model = new ShowPicService();
	private ArrayList<String> picPathList;

	private ShowPicService() {
		picPathList = new ArrayList<String>();
	}

	public static ShowPicService getInstance() {
		return model;
	}

	public void addPiclist(List<String> list) {
		picPathList.addAll(list);
	}
	
	public void addPic(String picPath) {
		picPathList.add(picPath);
	}

	public String getPicPathByIndex(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
		return picPathList.get(index);
	}

	public List<String> getPicPaths() {
		// Returns the live list, so changes the caller makes show up here.
		return picPathList;
	}

	public void reset() {
		picPathList.clear();
	}
}
