// Stand-in for the repackaged library cn.org.bjca.lib (not served by a registry): hands on to BouncyCastle.
package cn.org.bjca.lib.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;

/** Reads as BouncyCastle does, handing back sequences and integers as this library's DER types. */
public class ASN1InputStream extends org.bouncycastle.asn1.ASN1InputStream {
    public ASN1InputStream(byte[] input) {
        super(input);
    }

    @Override
    public ASN1Primitive readObject() throws IOException {
        return (ASN1Primitive) convert(super.readObject());
    }

    private static ASN1Encodable convert(ASN1Encodable o) {
        if (o instanceof ASN1Sequence) {
            ASN1EncodableVector v = new ASN1EncodableVector();
            for (ASN1Encodable e : ((ASN1Sequence) o).toArray()) v.add(convert(e));
            return new DERSequence(v);
        }
        if (o instanceof ASN1Integer && !(o instanceof DERInteger)) {
            return new DERInteger(((ASN1Integer) o).getValue());
        }
        return o;
    }
}
