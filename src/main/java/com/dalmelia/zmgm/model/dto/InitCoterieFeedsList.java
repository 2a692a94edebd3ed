/*
 * Bundles one Coterie with its list of FeedInList entries, parsed as the single data object of a
 * response protocol.
 */
package com.dalmelia.zmgm.model.dto;

import com.dalmelia.zmgm.model.domain.Coterie;
import com.dalmelia.zmgm.model.protocol.BlogsListProtocol;

import java.util.List;

public class InitCoterieFeedsList {

	private Coterie coterie;
	private List<BlogsListProtocol.FeedInList> feeds;

	public List<BlogsListProtocol.FeedInList> getFeeds() {
		return feeds;
	}

	public void setFeeds(List<BlogsListProtocol.FeedInList> feeds) {
		this.feeds = feeds;
	}

	public Coterie getCoterie() {
		return coterie;
	}

	public void setCoterie(Coterie coterie) {
		this.coterie = coterie;
	}

}
