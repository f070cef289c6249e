/*
 * Runs saveSessionToBuffer and passes its boolean result to each of the two optional listeners,
 * the buffer listener first.
 */
package cn.org.bjca.anysign.android.R3.api;

final class BufferSaveTask implements Runnable
{
	private SignatureAPI api;

	
	BufferSaveTask(SignatureAPI api)
	{
		this.api = api;
	}
	

	@Override
	public final void run()
	{
		boolean result = false;
		result = api.saveSessionToBuffer();
		if(api.bufferListener != null)
		{
			api.bufferListener.onBufferSaved(result);
		}
		if(api.resultListener != null)
		{
			api.resultListener.onBufferSaved(result);
		}
	}
}
