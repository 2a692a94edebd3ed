/*
 * Declares an empty marker interface with no methods or constants.
 */
package com.dalmelia.zmgm.ui.fragment;

public interface IAtFriendsResult {
}
