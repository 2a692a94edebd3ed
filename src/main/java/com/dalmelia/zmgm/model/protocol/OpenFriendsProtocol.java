/*
 * Response type whose data is a list of OpenFriends entries.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.OpenFriends;

import java.util.List;

public class OpenFriendsProtocol extends ResponseProtocol<List<OpenFriends>> {
}
