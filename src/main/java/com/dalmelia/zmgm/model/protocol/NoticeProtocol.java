/*
 * Response type whose data is a list of Notice entries.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.Notice;

import java.util.List;

public class NoticeProtocol extends ResponseProtocol<List<Notice>> {
}
