// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.asn1;

public abstract class ASN1Encodable {
    public abstract DERObject toASN1Object();
}
