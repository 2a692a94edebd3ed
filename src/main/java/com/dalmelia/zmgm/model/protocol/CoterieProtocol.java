package com.dalmelia.zmgm.model.protocol;

import com.dalmelia.zmgm.model.domain.Coterie;

/*
 * Class:CoterieProtocol 返回圈子
 */
public class CoterieProtocol extends ResponseProtocol<Coterie> {
}
