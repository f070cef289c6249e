// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.math.ec;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;

/** A point given by its affine coordinates (BouncyCastle makes one only through its curve). */
public class FpPoint extends ECPoint {
    public FpPoint(ECCurve curve, ECFieldElement x, ECFieldElement y) {
        super(curve.createPoint(x.toBigInteger(), y.toBigInteger()));
    }
}
