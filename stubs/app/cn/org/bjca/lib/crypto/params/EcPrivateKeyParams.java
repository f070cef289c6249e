// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto.params;

import java.math.BigInteger;

public class EcPrivateKeyParams extends ECPrivateKeyParameters {
    public EcPrivateKeyParams(BigInteger d, ECDomainParameters params) {
        super(d, params);
    }
}
