// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.asn1;

public class ASN1EncodableVector extends org.bouncycastle.asn1.ASN1EncodableVector {
}
