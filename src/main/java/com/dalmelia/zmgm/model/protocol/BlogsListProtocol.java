/*
 * Response type whose data is a list of FeedInList, each a FeedInfo with a list of comments read
 * from the JSON key briefComments. FeedInList is static, so it needs no enclosing protocol
 * instance.
 */
package com.dalmelia.zmgm.model.protocol;

import com.alibaba.fastjson.annotation.JSONField;
import com.dalmelia.zmgm.model.domain.Comment;
import com.dalmelia.zmgm.model.domain.FeedInfo;

import java.util.ArrayList;
import java.util.List;

public class BlogsListProtocol extends
		ResponseProtocol<List<BlogsListProtocol.FeedInList>> {
	public static class FeedInList extends FeedInfo {

		@JSONField(name = "briefComments")
		private ArrayList<Comment> briefComments;

		public ArrayList<Comment> getBriefComments() {
			return briefComments;
		}

		public void setBriefComments(ArrayList<Comment> briefComments) {
			this.briefComments = briefComments;
		}
	}
}
