// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.math.ec;

import org.bouncycastle.math.ec.ECCurve;

import java.math.BigInteger;

public class FpCurve {
    private final ECCurve curve;

    public FpCurve(BigInteger q, BigInteger a, BigInteger b) {
        curve = new ECCurve.Fp(q, a, b);
    }

    public ECCurve curve() {
        return curve;
    }
}
