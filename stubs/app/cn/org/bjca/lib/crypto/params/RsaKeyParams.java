// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto.params;

import java.math.BigInteger;

public class RsaKeyParams extends org.bouncycastle.crypto.params.RSAKeyParameters {
    public RsaKeyParams(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
        super(isPrivate, modulus, exponent);
    }
}
