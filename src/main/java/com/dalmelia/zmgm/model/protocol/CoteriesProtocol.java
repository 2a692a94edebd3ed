package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.Coterie;

import java.util.List;

/**
 * 返回圈子列表协议
 */

public class CoteriesProtocol extends ResponseProtocol<List<Coterie>> {
}
