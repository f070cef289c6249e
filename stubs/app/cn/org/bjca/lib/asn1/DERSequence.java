// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.asn1;

import org.bouncycastle.asn1.ASN1Encoding;

import java.io.IOException;

public class DERSequence extends org.bouncycastle.asn1.DERSequence {
    public DERSequence(org.bouncycastle.asn1.ASN1EncodableVector v) {
        super(v);
    }

    public byte[] getDEREncoded() {
        try {
            return getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            return null;
        }
    }
}
