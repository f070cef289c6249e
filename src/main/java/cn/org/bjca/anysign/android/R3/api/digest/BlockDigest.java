/*
 * Buffers input bytes into 4-byte words and passes each full word to processWord, counting every
 * byte taken in. finish() pads the stream, passes the original bit length to processLength, then
 * calls processBlock. Subclasses keep all block state and produce the output through digest().
 */
package cn.org.bjca.anysign.android.R3.api.digest;

/**
 * Base of the 64-byte block digests: gathers input into 32-bit big-endian words and appends the
 * padding (0x80, zeros, 64-bit bit length) on finish.
 */
public abstract class BlockDigest {

	private final byte[] wordBuffer = new byte[4];
	private int wordBufferOff;
	private long byteCount;

	protected BlockDigest() {
		wordBufferOff = 0;
	}

	protected BlockDigest(BlockDigest other) {
		System.arraycopy(other.wordBuffer, 0, wordBuffer, 0, wordBuffer.length);
		wordBufferOff = other.wordBufferOff;
		byteCount = other.byteCount;
	}

	private void update(byte in) {
		wordBuffer[wordBufferOff++] = in;
		if (wordBufferOff == wordBuffer.length) {
			processWord(wordBuffer, 0);
			wordBufferOff = 0;
		}
		byteCount++;
	}

	/**
	 * Runs in three phases: finish any partial word byte by byte, pass whole words straight from
	 * the input, then buffer the tail. For example, offset 3 and len 10 gives 1 byte, 2 words, 1
	 * byte.
	 */
	public void update(byte[] in, int inOff, int len) {
		while (wordBufferOff != 0 && len > 0) {
			update(in[inOff++]);
			len--;
		}
		while (len >= wordBuffer.length) {
			processWord(in, inOff);
			inOff += wordBuffer.length;
			len -= wordBuffer.length;
			byteCount += wordBuffer.length;
		}
		while (len > 0) {
			update(in[inOff++]);
			len--;
		}
	}

	public void finish() {
		// Taken before padding, because update() below also counts the padding bytes; the shift by
		// 3 multiplies by 8.
		long bitLength = byteCount << 3;
		update((byte) 0x80);
		// Zero padding stops at the next word boundary. For example, 5 bytes in leaves offset 1,
		// so 0x80 goes at offset 1, followed by two zeros.
		while (wordBufferOff != 0) {
			update((byte) 0);
		}
		processLength(bitLength);
		processBlock();
	}

	/**
	 * Clears only the buffering state kept here; a subclass's block state is not touched.
	 */
	public void reset() {
		byteCount = 0;
		wordBufferOff = 0;
		for (int i = 0; i < wordBuffer.length; i++) {
			wordBuffer[i] = 0;
		}
	}

	protected abstract void processWord(byte[] in, int inOff);

	protected abstract void processLength(long bitLength);

	protected abstract void processBlock();

	public abstract int digest(byte[] out, int outOff);

	public abstract String getAlgorithm();

	public abstract int getDigestLength();
}
