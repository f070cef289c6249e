// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.asn1;

import java.math.BigInteger;

public class DERInteger extends org.bouncycastle.asn1.ASN1Integer {
    public DERInteger(BigInteger value) {
        super(value);
    }

    public static DERInteger getInstance(Object o) {
        return o instanceof DERInteger ? (DERInteger) o : new DERInteger(org.bouncycastle.asn1.ASN1Integer.getInstance(o).getValue());
    }
}
