package cn.org.bjca.anysign.android.R3.api.recorder;

/**
 * Takes the pen points of a signature (pressure -1 marks a pen-up); nothing reads them back.
 */
public class SignatureRecorder {

	/**
	 * Holds no state, so every instance behaves the same.
	 */
	public SignatureRecorder() {
	}

	public void recordPoint(int x, int y, int pressure, long time) {
	}
}
