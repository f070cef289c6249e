/*
 * Supplies java.util.Random values from a BouncyCastle DigestRandomGenerator instead of Random's
 * own linear state. next, nextInt and nextBytes all draw bytes from the engine, and setSeed adds
 * extra material to it. The public constructor seeds a SHA-1 engine with 20 bytes from
 * SecureRandom. The shared defaultInstance starts unseeded and gets the current time as seed
 * material each time generateSeed runs.
 */
package cn.org.bjca.prng;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.prng.DigestRandomGenerator;

import java.security.SecureRandom;
import java.util.Random;

public final class ShaPrng extends Random {
	
	private DigestRandomGenerator engine;
	private static ShaPrng defaultInstance = new ShaPrng(new DigestRandomGenerator(new SHA1Digest()));
	
	public ShaPrng() {
		// Random(seed) is specified to call setSeed, and here that call runs before engine is
		// assigned; setSeed skips zero, which keeps that call from touching a null engine.
		super(0);
		engine = new DigestRandomGenerator(new SHA1Digest());
		addSeed(new SecureRandom().generateSeed(20));
	}
	
	private ShaPrng(DigestRandomGenerator eng) {
		super(0);
		engine = eng;
	}
	
	private ShaPrng(byte[] seed) {
		super(0);
		engine = new DigestRandomGenerator(new SHA1Digest());
		engine.addSeedMaterial(seed);
	}
	
	private static ShaPrng createForAlgorithm(String algorithm) {
		
		if (algorithm.equals("SHA1PRNG")) {
			return new ShaPrng(new DigestRandomGenerator(new SHA1Digest()));
		} else if (algorithm.equals("SHA256PRNG")) {
			return new ShaPrng(new DigestRandomGenerator(new SHA256Digest()));
		}
		
		return new ShaPrng();
	}
	
	private void addSeed(byte[] seed) {
		engine.addSeedMaterial(seed);
	}
	
	private static byte[] generateSeed(int length) {
		byte[] seed = new byte[length];
		// The clock value is added as extra seed material, and the engine keeps what it already
		// held.
		defaultInstance.setSeed(System.currentTimeMillis());
		defaultInstance.nextBytes(seed);
		return seed;
	}
	
	private static ShaPrng createForName(String name) {
		
		if (name.equals("SHA1PRNG")) {
			return new ShaPrng(new DigestRandomGenerator(new SHA1Digest()));
		} else if (name.equals("SHA256PRNG")) {
			return new ShaPrng(new DigestRandomGenerator(new SHA256Digest()));
		}
		
		return new ShaPrng();
	}
	
	private byte[] randomBytes(int size) {
		byte[] output = new byte[size];
		nextBytes(output);
		return output;
	}
	
	/**
	 * Returns an int whose low {@code bits} bits are random.
	 * 
	 * @param bits - The number of random bits
	 * @return The random bits
	 */
	@Override
	protected final int next(int bits) {
		// Rounds bits up to whole bytes and packs them big-endian. For example, bits 12 gives 2
		// bytes, combined as b0 << 8 | b1, and the mask 0xFFF then keeps the low 12 bits.
		int numBytes = ((bits + 7) / 8);

		byte[] b = new byte[numBytes];
		nextBytes(b);

		int next = 0;

		for (int i = 0; i < numBytes; i++) {
			next = (next << 8) + (b[i] & 0xFF);
		}

		// a full int needs no mask; (1 << 32) wraps around to 1
		if (bits >= 32) {
			return next;
		}
		return next & ((1 << bits) - 1);
	}

	@Override
	public final void nextBytes(byte[] out) {
		engine.nextBytes(out);
	}

	@Override
	public final int nextInt() {
		byte[] bytes = new byte[4];
		nextBytes(bytes);
		int next = 0;
		for (int i = 0; i < 4; i++) {
			next = (next << 8) + (bytes[i] & 0xFF);
		}
		return next;
	}
	
	@Override
	public final void setSeed(long seed) {
		if (seed != 0) {
			engine.addSeedMaterial(seed);
		}
	}
	
}
