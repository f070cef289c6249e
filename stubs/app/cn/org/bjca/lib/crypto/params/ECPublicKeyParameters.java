// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto.params;

import cn.org.bjca.lib.math.ec.ECPoint;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;

/** BouncyCastle's ECPublicKeyParameters holding the affine point of cn.org.bjca.lib.math.ec. */
public class ECPublicKeyParameters implements CipherParameters {
    private final ECPoint q;
    private final ECDomainParameters params;

    public ECPublicKeyParameters(ECPoint q, ECDomainParameters params) {
        this.q = q;
        this.params = params;
    }

    public ECPoint getQ() {
        return q;
    }
}
