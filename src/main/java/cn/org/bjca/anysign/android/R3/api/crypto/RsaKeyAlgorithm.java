/*
 * Turns generated RSA key material into two Base64 strings and back into Java keys. encodeKeyPair
 * gets raw number blocks from EncryptEngine, reorders them and packs the private set and the
 * modulus and exponent pair with encodeBlocks. buildKeys unpacks each string with decodeBlocks and
 * passes the blocks to RSA key specs. The two methods share only the block order, so a change to
 * the order in one must be matched in the other. Caught checked exceptions are printed and turned
 * into null results.
 */
package cn.org.bjca.anysign.android.R3.api.crypto;

import android.util.Base64;

import com.fenvavia.xinshoushu.utils.EncryptEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public final class RsaKeyAlgorithm
  implements KeyAlgorithm
{
  private static final String ALGORITHM = "RSA";

  // Layout: block count byte, then each block as a length byte followed by its bytes; Base64 encoded
  private static String encodeBlocks(byte[][] blocks)
  {
    ByteArrayOutputStream out = null;
    try
    {
      out = new ByteArrayOutputStream();
      // write(int) keeps only the low 8 bits, so eight blocks give a first byte of 8.
      out.write(blocks.length);
      int count = blocks.length;
      for (int j = 0; j < count; j++)
      {
        byte[] block = blocks[j];
        // Blocks of 128, 3 and 128 bytes, for example, are stored as 3, 128, then the block's
        // bytes, 3, its bytes, 128, its bytes.
        out.write(block.length);
        out.write(block);
      }
      out.flush();
      // NO_WRAP keeps the result on one line.
      return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // Null marks failure, and encodeKeyPair checks for it.
      return null;
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  private static byte[][] decodeBlocks(String encoded)
  {
    ByteArrayInputStream in = null;
    try
    {
      // Decodes with NO_PADDING, which still accepts the padded output of
      // encodeBlocks.
      in = new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_PADDING));
      // read returns -1 when the decoded data is empty, and that case yields null.
      int count = in.read();
      if (count < 0)
        return null;
      byte[][] blocks = new byte[count][];
      for (int j = 0; j < count; j++)
      {
        // Each length byte sizes a new array, which the next read fills from the bytes that
        // follow.
        byte[] block = new byte[in.read()];
        in.read(block);
        blocks[j] = block;
      }
      return blocks;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public final String getAlgorithmName()
  {
    return ALGORITHM;
  }

  @Override
  public final String[] encodeKeyPair(Object params)
  {
    byte[][] blocks;
    // Only RsaParams is accepted, and its key size (1024 unless changed) goes to the engine; any
    // other params yields null.
    if ((params instanceof RsaParams))
    {
      blocks = EncryptEngine.genRSAKeyPair(((RsaParams)params).getKeySize());
      if (blocks == null)
        return null;
    }
    else
    {
      return null;
    }
    // Private key blocks in the order buildKeys reads them; public key is modulus and public exponent
    String[] keys = new String[2];
    // buildKeys reads these as modulus, public exponent, private exponent, primes p and q, the two
    // prime exponents and the CRT coefficient, matching the order of RSAPrivateCrtKeySpec's
    // constructor.
    keys[0] = encodeBlocks(new byte[][] { blocks[5], blocks[3], blocks[0], blocks[6], blocks[7], blocks[1], blocks[2], blocks[4] });
    if (keys[0] == null)
      return null;
    byte[][] publicBlocks = new byte[2][];
    publicBlocks[0] = blocks[5];
    publicBlocks[1] = blocks[3];
    keys[1] = encodeBlocks(publicBlocks);
    if (keys[1] == null)
      return null;
    return keys;
  }

  @Override
  public final Key[] buildKeys(String privateKey, String publicKey)
  {
    // A null string on either side gives null before any decoding.
    if ((privateKey == null) || (publicKey == null))
      return null;
    try
    {
      KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
      byte[][] privateBlocks = decodeBlocks(privateKey);
      Key[] keys = new Key[2];
      // BigInteger(1, bytes) reads each block as an unsigned magnitude, so a block starting with
      // 0x80 or higher still gives a positive number.
      RSAPrivateCrtKeySpec privateKeySpec = new RSAPrivateCrtKeySpec(new BigInteger(1, privateBlocks[0]), new BigInteger(1, privateBlocks[1]), new BigInteger(1, privateBlocks[2]), new BigInteger(1, privateBlocks[3]), new BigInteger(1, privateBlocks[4]), new BigInteger(1, privateBlocks[5]), new BigInteger(1, privateBlocks[6]), new BigInteger(1, privateBlocks[7]));
      byte[][] publicBlocks = decodeBlocks(publicKey);
      // The public string holds the modulus first and then the public exponent.
      RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(new BigInteger(1, publicBlocks[0]), new BigInteger(1, publicBlocks[1]));
      // Both keys are produced only after both specs are built, and an InvalidKeySpecException
      // from either one discards the whole pair.
      keys[0] = keyFactory.generatePrivate(privateKeySpec);
      keys[1] = keyFactory.generatePublic(publicKeySpec);
      return keys;
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
      return null;
    }
    catch (InvalidKeySpecException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public final String[] getKeyFormats()
  {
    // No format names are given, so callers always get null.
    return null;
  }
}
