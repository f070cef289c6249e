/*
 * Clears the content stored under one content ID and reports the outcome to both optional
 * listeners through onDataDeleted. For signature IDs it clears the matching signature's image,
 * points and bitmap, plus every data object that signature owns, and drops owned private-evidence
 * entries. For attachment IDs it clears only the data payload. When a session ID is set, the
 * reported result is whatever the buffer save returns; otherwise the deletion is reported as
 * successful. An ID that matches nothing, or falls in no known range, reports false.
 */
package cn.org.bjca.anysign.android.R3.api;

import java.util.ArrayList;

final class DataDeleteTask implements Runnable
{
	private SignatureAPI api;

	private final int cid;
	
	
	DataDeleteTask(SignatureAPI api, int cid)
	{
		this.api = api;
		this.cid = cid;
	}

	
	@Override
	public final void run()
	{
		// The single and mass signature ranges 20-29/200-299 and 30-39/300-399.
		if(ContextID.isSingleInput(cid) || ContextID.isMassInput(cid))
		{
			ArrayList<SignatureObj> signatures = api.dataStore.getSignatures();
			ArrayList<DataObj> datas = api.dataStore.getDatas();
			for(int i = 0, count = signatures.size(); i < count; i++)
			{
				final SignatureObj signatureObj = signatures.get(i);
				if(cid == signatureObj.Cid)
				{
					boolean result = false;
					signatureObj.Image = null;
					signatureObj.Points = null;
					if(signatureObj.signature != null)
					{
						// The bitmap is recycled before its reference is dropped, so its pixel
						// memory is released at once.
						signatureObj.signature.recycle();
						signatureObj.signature = null;
					}
					for(int j = 0, len = datas.size(); j < len; j++)
					{
						final DataObj dataobj = datas.get(j);
						if(dataobj.OwnerCid == cid)
						{
							dataobj.Data = null;
							if(ContextID.isPriEvidence(dataobj.Cid))
							{
								// Removing an entry shifts the later ones down, so j and len both
								// step back to recheck the same index and stay within the
								// shortened list.
								datas.remove(j);
								j--;len--;
							}
						}
					}
					if(api.sessionIdSet)
					{
						result = api.saveSessionToBuffer();
						if(api.bufferListener != null)
						{
							api.bufferListener.onDataDeleted(cid, result);
						}
						if(api.resultListener != null)
						{
							api.resultListener.onDataDeleted(cid, result);
						}
					}
					else
					{
						if(api.bufferListener != null)
						{
							api.bufferListener.onDataDeleted(cid, true);
						}
						if(api.resultListener != null)
						{
							api.resultListener.onDataDeleted(cid, true);
						}
					}
					// Only the first signature with this Cid is cleared, and returning here also
					// skips the false report below.
					return;
				}
			}

			if(api.bufferListener != null)
			{
				api.bufferListener.onDataDeleted(cid, false);
			}
			if(api.resultListener != null)
			{
				api.resultListener.onDataDeleted(cid, false);
			}
		}
		else if(ContextID.isAttachment(cid))
		{
			ArrayList<DataObj> datas = api.dataStore.getDatas();
			for(int i = 0, count = datas.size(); i < count; i++)
			{
				final DataObj dataobj = datas.get(i);
				if(cid == dataobj.Cid)
				{
					boolean result = false;
					// Attachment entries keep their place in the list; only their payload is
					// cleared.
					dataobj.Data = null;
					if(api.sessionIdSet)
					{
						result = api.saveSessionToBuffer();
						if(api.bufferListener != null)
						{
							api.bufferListener.onDataDeleted(cid, result);
						}
						if(api.resultListener != null)
						{
							api.resultListener.onDataDeleted(cid, result);
						}
					}
					else
					{
						if(api.bufferListener != null)
						{
							api.bufferListener.onDataDeleted(cid, true);
						}
						if(api.resultListener != null)
						{
							api.resultListener.onDataDeleted(cid, true);
						}
					}
					return;
				}
			}
			if(api.bufferListener != null)
			{
				api.bufferListener.onDataDeleted(cid, false);
			}
			if(api.resultListener != null)
			{
				api.resultListener.onDataDeleted(cid, false);
			}
		}
		else
		{
			if(api.bufferListener != null)
			{
				api.bufferListener.onDataDeleted(cid, false);
			}
			if(api.resultListener != null)
			{
				api.resultListener.onDataDeleted(cid, false);
			}
		}
	}
}
