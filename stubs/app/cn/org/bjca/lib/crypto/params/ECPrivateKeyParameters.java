// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto.params;

import org.bouncycastle.crypto.CipherParameters;

import java.math.BigInteger;

public class ECPrivateKeyParameters implements CipherParameters {
    private final BigInteger d;
    private final ECDomainParameters params;

    public ECPrivateKeyParameters(BigInteger d, ECDomainParameters params) {
        this.d = d;
        this.params = params;
    }

    public BigInteger getD() {
        return d;
    }
}
