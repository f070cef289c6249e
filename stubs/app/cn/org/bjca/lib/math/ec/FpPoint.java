// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.math.ec;

public class FpPoint extends ECPoint {
    public FpPoint(FpCurve curve, FpFieldElement x, FpFieldElement y) {
        super(curve.curve().createPoint(x.toBigInteger(), y.toBigInteger()));
    }
}
