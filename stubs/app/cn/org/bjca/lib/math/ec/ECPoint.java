// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.math.ec;

import org.bouncycastle.math.ec.ECFieldElement;

import java.math.BigInteger;

/** An affine view of a BouncyCastle point (BouncyCastle keeps points projective). */
public class ECPoint {
    private final org.bouncycastle.math.ec.ECPoint point;

    ECPoint(org.bouncycastle.math.ec.ECPoint point) {
        this.point = point.normalize();
    }

    public org.bouncycastle.math.ec.ECPoint point() {
        return point;
    }

    public ECPoint multiply(BigInteger k) {
        return new ECPoint(point.multiply(k));
    }

    public ECPoint add(ECPoint b) {
        return new ECPoint(point.add(b.point));
    }

    public ECFieldElement getX() {
        return point.getAffineXCoord();
    }

    public ECFieldElement getY() {
        return point.getAffineYCoord();
    }
}
