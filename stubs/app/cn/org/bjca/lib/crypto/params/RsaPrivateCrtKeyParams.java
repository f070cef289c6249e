// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto.params;

import java.math.BigInteger;

public class RsaPrivateCrtKeyParams extends org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters {
    public RsaPrivateCrtKeyParams(BigInteger modulus, BigInteger publicExponent, BigInteger privateExponent,
            BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
        super(modulus, publicExponent, privateExponent, p, q, dP, dQ, qInv);
    }
}
