/*
 * Holds an SM2 public point as two BigInteger coordinates, built from a two-INTEGER sequence, from
 * raw coordinates, or from a 65-byte 04 || x || y encoding. getEncoded writes that same 65-byte
 * layout, and toASN1Primitive wraps it in a DER BIT STRING. toFixed32Bytes normalizes each
 * coordinate to exactly 32 bytes.
 */
package cn.org.bjca.wsecx.core;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.util.Arrays;

import java.math.BigInteger;
import java.util.Enumeration;

public final class SM2PublicPoint extends ASN1Object
{
  private BigInteger xCoord;
  private BigInteger yCoord;
  private byte tag;

  private SM2PublicPoint(ASN1Sequence seq)
  {
    // Requires exactly two elements; getPositiveValue keeps a coordinate with its high bit set
    // nonnegative.
    if (seq.size() != 2) {
      throw new IllegalArgumentException("Bad sequence size: " + seq.size());
    }

    Enumeration e = seq.getObjects();

    xCoord = ASN1Integer.getInstance(e.nextElement()).getPositiveValue();
    yCoord = ASN1Integer.getInstance(e.nextElement()).getPositiveValue();
  }

  public SM2PublicPoint(BigInteger xCoord, BigInteger yCoord) {
    this.xCoord = xCoord;
    this.yCoord = yCoord;
  }

  // expects 0x04 || x (32 bytes) || y (32 bytes)
  public SM2PublicPoint(byte[] bs) {
    // Byte 0 is not checked. The zero prefix keeps each value nonnegative, and input shorter than
    // 65 bytes makes arraycopy throw.
    byte[] xbytes = new byte[33];
    byte[] ybytes = new byte[33];
    xbytes[0] = 0;
    ybytes[0] = 0;
    System.arraycopy(bs, 1, xbytes, 1, 32);
    System.arraycopy(bs, 33, ybytes, 1, 32);
    xCoord = new BigInteger(xbytes);
    yCoord = new BigInteger(ybytes);
  }

  private static SM2PublicPoint getInstanceFromAsn1(ASN1TaggedObject taggedObject, boolean explicit)
  {
    // explicit selects whether the tag wraps the sequence or replaces its own tag.
    ASN1Sequence seq = ASN1Sequence.getInstance(taggedObject, explicit);

    if ((seq == null) || (((Object) seq) instanceof SM2PublicPoint)) {
      return (SM2PublicPoint)(Object)seq;
    }

    if ((seq instanceof ASN1Sequence)) {
      return new SM2PublicPoint(seq);
    }

    throw new IllegalArgumentException("Invalid RSAPublicKeyStructure: " + seq.getClass().getName());
  }

  private static SM2PublicPoint getInstance(Object o)
  {
    // null or an existing point is returned as is, a sequence is parsed, and anything else throws
    // IllegalArgumentException.
    if ((o == null) || ((o instanceof SM2PublicPoint))) {
      return (SM2PublicPoint)o;
    }

    if ((o instanceof ASN1Sequence)) {
      return new SM2PublicPoint((ASN1Sequence)o);
    }

    throw new IllegalArgumentException("Invalid RSAPublicKeyStructure: " + o.getClass().getName());
  }

  /**
   * Same normalization as the engine's copy: the sign byte is dropped and short values are
   * left-padded; over 33 bytes yields null.
   */
  private static byte[] toFixed32Bytes(byte[] bs)
  {
    if (bs.length == 32) {
      return bs;
    }
    if (bs.length == 33) {
      byte[] temp = new byte[32];
      System.arraycopy(bs, 1, temp, 0, 32);
      return temp;
    }
    if (bs.length < 32) {
      byte[] temp = new byte[32];
      System.arraycopy(bs, 0, temp, 32 - bs.length, bs.length);
      return temp;
    }
    return null;
  }

  @Override
  public final ASN1Primitive toASN1Primitive()
  {
    return new DERBitString(Arrays.concatenate(new byte[][] { new byte[] { 4 }, toFixed32Bytes(this.xCoord.toByteArray()), toFixed32Bytes(this.yCoord.toByteArray()) }));
  }

  public final BigInteger getX()
  {
    return this.xCoord;
  }

  public final BigInteger getY() {
    return this.yCoord;
  }

  public final byte[] getEncoded() {
    return Arrays.concatenate(new byte[][] { new byte[] { 4 }, toFixed32Bytes(this.xCoord.toByteArray()), toFixed32Bytes(this.yCoord.toByteArray()) });
  }
}
