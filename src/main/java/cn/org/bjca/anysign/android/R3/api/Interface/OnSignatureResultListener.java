/*
 * Callbacks keyed by cid for the signature Bitmap, data deletion, sign track id, dialog dismiss or
 * cancel, low memory and buffer saving.
 */
package cn.org.bjca.anysign.android.R3.api.Interface;

import android.graphics.Bitmap;

public interface OnSignatureResultListener {

	public void onSignatureResult( int cid, Bitmap bitmap );

	public void onDataDeleted( int cid, boolean isSuccess );

	public void onSignTrack( int cid, String trackId );

	public void onDialogDismiss( int cid );

	public void onDialogCancel( int cid );

	public void onLowMemory();

	public void onBufferSaved( boolean isSucess );
}
