/*
 * Generates a key pair of the build-configured type off the UI thread and hands it to the
 * signature object. doInBackground returns null when generation fails, and onPostExecute stores
 * the result and clears busy in either case.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.os.AsyncTask;

import cn.org.bjca.anysign.android.R3.api.beans.serialize.signature.KeyPair;

final class KeyPairGenerateTask extends AsyncTask<Object, Integer, Object> {
	private SignatureObj obj;

	KeyPairGenerateTask(SignatureObj obj)
	{
		this.obj = obj;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		KeyPair keyPair = KeyPair.getInstance(AnySignBuild.keyPairType);
		if (keyPair.generate(AnySignBuild.keyPairType)) {
			return keyPair;
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		KeyPair keyPair = (KeyPair)result;
		super.onPostExecute(keyPair);
		this.obj.KeyPair = keyPair;
		this.obj.busy = false;
	}
}
