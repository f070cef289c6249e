// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto.params;

import cn.org.bjca.lib.math.ec.ECPoint;

public class EcPublicKeyParams extends ECPublicKeyParameters {
    public EcPublicKeyParams(ECPoint q, ECDomainParameters params) {
        super(q, params);
    }

    public ECPoint getPoint() {
        return getQ();
    }
}
