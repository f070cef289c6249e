// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.crypto.params;

import cn.org.bjca.lib.math.ec.ECPoint;

import org.bouncycastle.math.ec.ECCurve;

import java.math.BigInteger;

public class ECDomainParameters extends org.bouncycastle.crypto.params.ECDomainParameters {
    public ECDomainParameters(ECCurve curve, ECPoint g, BigInteger n) {
        super(curve, g.point(), n);
    }
}
