/*
 * Computes SHA-1 on top of BlockDigest, taking input four bytes at a time in processWord, which
 * packs them big-endian into the words array and calls processBlock once 16 words are present.
 * processBlock expands them to 80 words, runs the 80 compression steps and adds the result into
 * the five state fields. processLength stores the 64-bit message length in words 14 and 15, and
 * digest writes the state as 20 bytes, then resets so the object can take a new message.
 */
package cn.org.bjca.anysign.android.R3.api.digest;

public final class Sha1Digest extends BlockDigest {

	private static final int DIGEST_LENGTH = 20;
	private static final int ROUND1_CONSTANT = 1518500249;
	private static final int ROUND2_CONSTANT = 1859775393;
	private static final int ROUND3_CONSTANT = -1894007588;
	private static final int ROUND4_CONSTANT = -899497514;
	private int stateA;
	private int stateB;
	private int stateC;
	private int stateD;
	private int stateE;
	/**
	 * Slots 0 to 15 hold the current block's message words; slots 16 to 79 are the expanded
	 * schedule rebuilt for each block.
	 */
	private int[] words;
	/**
	 * Number of message words in the current block, 0 to 15 between calls.
	 */
	private int wordIndex;

	public Sha1Digest() {
		this.words = new int[80];
		this.reset();
	}

	/**
	 * Copies the hash state and pending words so the new instance continues from the same point
	 * independently.
	 */
	private Sha1Digest(Sha1Digest other) {
		super(other);
		this.words = new int[80];
		this.stateA = other.stateA;
		this.stateB = other.stateB;
		this.stateC = other.stateC;
		this.stateD = other.stateD;
		this.stateE = other.stateE;
		System.arraycopy(other.words, 0, this.words, 0, other.words.length);
		this.wordIndex = other.wordIndex;
	}

	private static int ch(int x, int y, int z) {
		// Takes y's bit where x has a 1 and z's bit where x has a 0.
		return z & ~x | y & x;
	}

	/**
	 * Writes the high byte first, e.g. 0x01020304 becomes 01 02 03 04; each byte cast keeps only
	 * the low 8 bits, so >> and >>> give the same bytes.
	 */
	private static void writeWordBigEndian(int word, byte[] out, int outOff) {
		int pos = outOff + 1;
		out[outOff] = (byte) (word >> 24);
		outOff = pos + 1;
		out[pos] = (byte) (word >>> 16);
		pos = outOff + 1;
		out[outOff] = (byte) (word >>> 8);
		out[pos] = (byte) word;
	}

	private static int parity(int x, int y, int z) {
		return x ^ y ^ z;
	}

	private static int majority(int x, int y, int z) {
		// Sets a bit when at least two of the three inputs have it set.
		return x & z | x & y | y & z;
	}

	// The hash is always written at the start of the output array.
	@Override
	public final int digest(byte[] out, int outOff) {
		this.finish();
		writeWordBigEndian(this.stateA, out, 0);
		writeWordBigEndian(this.stateB, out, 4);
		writeWordBigEndian(this.stateC, out, 8);
		writeWordBigEndian(this.stateD, out, 12);
		writeWordBigEndian(this.stateE, out, 16);
		this.reset();
		return DIGEST_LENGTH;
	}

	@Override
	public final String getAlgorithm() {
		return "SHA-1";
	}

	@Override
	protected final void processLength(long bitLength) {
		// When wordIndex is 15, slot 14 already holds message data, so that block is compressed
		// first and the length goes into a fresh block whose other words are zero.
		if (this.wordIndex > 14) {
			this.processBlock();
		}

		this.words[14] = (int) (bitLength >>> 32);
		this.words[15] = (int) bitLength;
	}

	@Override
	public final int getDigestLength() {
		return DIGEST_LENGTH;
	}

	@Override
	protected final void processWord(byte[] in, int inOff) {
		int[] words = this.words;
		int index = this.wordIndex++;
		int upper = (in[inOff] & 255) << 24
				| (in[inOff + 1] & 255) << 16
				| (in[inOff + 2] & 255) << 8;
		// Masking with 255 stops sign extension, so a byte 0x80 contributes 0x80 rather than
		// 0xFFFFFF80.
		words[index] = in[inOff + 3] & 255 | upper;
		if (this.wordIndex == 16) {
			this.processBlock();
		}

	}

	@Override
	public final void reset() {
		super.reset();
		this.stateA = 1732584193;
		this.stateB = -271733879;
		this.stateC = -1732584194;
		this.stateD = 271733878;
		this.stateE = -1009589776;
		this.wordIndex = 0;

		// Clears all 80 slots so a reused object starts from an empty block.
		for (int i = 0; i != this.words.length; ++i) {
			this.words[i] = 0;
		}

	}

	@Override
	protected final void processBlock() {
		// expand the 16 message words to 80
		for (int i = 16; i < 80; ++i) {
			int t = this.words[i - 3] ^ this.words[i - 8]
					^ this.words[i - 14] ^ this.words[i - 16];
			// Rotates the combined word left by one bit.
			this.words[i] = t >>> 31 | t << 1;
		}

		int a = this.stateA;
		int b = this.stateB;
		int c = this.stateC;
		int d = this.stateD;
		int e = this.stateE;
		int idx = 0;

		// rounds 0-19, five steps per pass
		for (int j = 0; j < 4; ++j) {
			// Each line adds one step into a different variable and rotates another left by 30, so
			// shifting the roles from line to line replaces moving five variables each step; four
			// passes of five lines give the 20 steps.
			e += (a << 5 | a >>> 27) + ch(b, c, d) + this.words[idx++] + ROUND1_CONSTANT;
			b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + ch(a, b, c) + this.words[idx++] + ROUND1_CONSTANT;
			a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + ch(e, a, b) + this.words[idx++] + ROUND1_CONSTANT;
			e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + ch(d, e, a) + this.words[idx++] + ROUND1_CONSTANT;
			d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + ch(c, d, e) + this.words[idx++] + ROUND1_CONSTANT;
			c = c << 30 | c >>> 2;
		}

		// rounds 20-39
		for (int j = 0; j < 4; ++j) {
			e += (a << 5 | a >>> 27) + parity(b, c, d) + this.words[idx++] + ROUND2_CONSTANT;
			b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + parity(a, b, c) + this.words[idx++] + ROUND2_CONSTANT;
			a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + parity(e, a, b) + this.words[idx++] + ROUND2_CONSTANT;
			e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + parity(d, e, a) + this.words[idx++] + ROUND2_CONSTANT;
			d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + parity(c, d, e) + this.words[idx++] + ROUND2_CONSTANT;
			c = c << 30 | c >>> 2;
		}

		// rounds 40-59
		for (int j = 0; j < 4; ++j) {
			e += (a << 5 | a >>> 27) + majority(b, c, d) + this.words[idx++] + ROUND3_CONSTANT;
			b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + majority(a, b, c) + this.words[idx++] + ROUND3_CONSTANT;
			a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + majority(e, a, b) + this.words[idx++] + ROUND3_CONSTANT;
			e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + majority(d, e, a) + this.words[idx++] + ROUND3_CONSTANT;
			d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + majority(c, d, e) + this.words[idx++] + ROUND3_CONSTANT;
			c = c << 30 | c >>> 2;
		}

		// rounds 60-79
		for (int j = 0; j <= 3; ++j) {
			e += (a << 5 | a >>> 27) + parity(b, c, d) + this.words[idx++] + ROUND4_CONSTANT;
			b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + parity(a, b, c) + this.words[idx++] + ROUND4_CONSTANT;
			a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + parity(e, a, b) + this.words[idx++] + ROUND4_CONSTANT;
			e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + parity(d, e, a) + this.words[idx++] + ROUND4_CONSTANT;
			d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + parity(c, d, e) + this.words[idx++] + ROUND4_CONSTANT;
			c = c << 30 | c >>> 2;
		}

		// Int overflow wraps here, giving the mod 2^32 addition SHA-1 needs.
		this.stateA += a;
		this.stateB += b;
		this.stateC += c;
		this.stateD += d;
		this.stateE += e;
		this.wordIndex = 0;

		// Only slots 0 to 15 need clearing, since expansion rewrites 16 to 79; this keeps unfilled
		// slots zero when the next, possibly partial, block is compressed.
		for (int i = 0; i < 16; ++i) {
			this.words[i] = 0;
		}

	}
}
