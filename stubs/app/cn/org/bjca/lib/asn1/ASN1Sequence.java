// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.asn1;

import java.util.Enumeration;

public class ASN1Sequence {
    private final org.bouncycastle.asn1.ASN1Sequence seq;

    public ASN1Sequence(org.bouncycastle.asn1.ASN1Sequence seq) {
        this.seq = seq;
    }

    public static ASN1Sequence getInstance(ASN1TaggedObject obj, boolean explicit) {
        return new ASN1Sequence(org.bouncycastle.asn1.ASN1Sequence.getInstance(obj.tagged, explicit));
    }

    public int size() {
        return seq.size();
    }

    public Enumeration getObjects() {
        return seq.getObjects();
    }
}
