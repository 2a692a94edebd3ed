/*
 * Response type whose data is a list of UserInfo entries.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.UserInfo;

import java.util.List;

public class UsersProtocol extends ResponseProtocol<List<UserInfo>> {
}
