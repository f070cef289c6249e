// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.asn1;

public class ASN1TaggedObject {
    final org.bouncycastle.asn1.ASN1TaggedObject tagged;

    public ASN1TaggedObject(org.bouncycastle.asn1.ASN1TaggedObject tagged) {
        this.tagged = tagged;
    }
}
