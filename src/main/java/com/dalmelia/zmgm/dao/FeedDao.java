/*
 * Data-access object for FeedInfo rows keyed by a String id, built on ORMLite's BaseDaoImpl. Its
 * constructors only pass through to the base class. insertFeeds saves a batch inside one
 * transaction, and insertFeed wraps a single feed in a one-element list so it takes the same path.
 */
package com.dalmelia.zmgm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dalmelia.zmgm.model.domain.FeedInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FeedDao extends BaseDaoImpl<FeedInfo, String> {

	public FeedDao(Class<FeedInfo> dataClass) throws SQLException {
		super(dataClass);
	}

	public FeedDao(ConnectionSource connectionSource,
			Class<FeedInfo> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public FeedDao(ConnectionSource connectionSource,
			DatabaseTableConfig<FeedInfo> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	/**
	 * 插入列表
	 * 
	 * @param feeds
	 * @throws SQLException
	 */
	public void insertFeeds(final List<? extends FeedInfo> feeds)
			throws SQLException {
		// ORMLite throws here if the DAO was never initialized with a connection source and table,
		// before any connection is taken.
		checkForInitialized();

		DatabaseConnection connection = null;
		try {
			connection = connectionSource.getReadWriteConnection();
			// createOrUpdate inserts a feed whose id is new and updates one whose id exists, so
			// two list entries with the same id end as one row holding the later copy; an
			// exception from any feed makes callInTransaction roll back the whole batch.
			TransactionManager.callInTransaction(connectionSource,
					new Callable<Void>() {
						public Void call() throws Exception {
							for (FeedInfo feedInfo : feeds) {
								createOrUpdate(feedInfo);
							}
							return null;
						}
					});
		} finally {
			connectionSource.releaseConnection(connection);
		}
	}
	/**
	 * 插入单条
	 * 
	 * @param feed
	 * @throws SQLException
	 */
	public void insertFeed(final FeedInfo feed)
			throws SQLException {
		List<FeedInfo> feeds = new ArrayList<FeedInfo>();
		feeds.add(feed);
		insertFeeds(feeds);
	}
}
