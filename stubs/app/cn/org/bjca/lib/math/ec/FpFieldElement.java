// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.math.ec;

import java.math.BigInteger;

public class FpFieldElement {
    private final BigInteger x;

    public FpFieldElement(BigInteger q, BigInteger x) {
        this.x = x;
    }

    public BigInteger toBigInteger() {
        return x;
    }
}
