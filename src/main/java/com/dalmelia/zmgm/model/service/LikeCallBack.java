/*
 * Holds listener interfaces for like and unlike outcomes, including an already-in-that-state case.
 */
package com.dalmelia.zmgm.model.service;

public class LikeCallBack {

	public static interface Like {
		void likeSucc();

		void failture();

		void isLiked();

	}

	public static interface Unlike {
		void unlikeSucc();

		void failture();

		void isNotliked();
	}
}
