/*
 * Response type whose data is a list of Coterie entries.
 */
package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.Coterie;

import java.util.List;

public class ListChannelProtocol extends ResponseProtocol<List<Coterie>> {
}
