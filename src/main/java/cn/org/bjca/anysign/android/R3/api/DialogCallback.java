/*
 * Relays the outcome of the signature dialog held in api.massDialog back to SignatureAPI and then
 * to its buffer and result listeners, always buffer listener first. On confirm it copies the drawn
 * bitmap, spans and scrollable bitmap into the current signature object, recordsByContext and the
 * config, encodes the image, triggers a buffer save and hands the listeners an immutable copy.
 * Confirm and dismiss both clear massDialog and inputActive; cancel leaves them as they are. Each
 * callback reads api.signatureObj when it runs, not at construction.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.graphics.Bitmap;

import cn.org.bjca.anysign.android.R3.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class DialogCallback implements OnConfirmListener
{
    private SignatureAPI api;

    DialogCallback(SignatureAPI signatureAPI)
    {
        this.api = signatureAPI;
    }

    @Override
    public final void onCancel()
    {
        // The Cid is read from whatever signature object is current when cancel fires.
        int Cid = api.signatureObj.Cid;

        if (api.bufferListener != null) {
            api.bufferListener.onDialogCancel(Cid);
        }

        if (api.resultListener != null) {
            api.resultListener.onDialogCancel(Cid);
        }
    }

    @Override
    public final void onConfirm()
    {
        SignatureObj signatureObj = api.signatureObj;
        ConfigManager options = api.configManager;

        // Returns without notifying anyone and without clearing massDialog or inputActive when
        // there is no open dialog or no signature object.
        if (api.massDialog == null || signatureObj == null) {
            return;
        }

        int Cid = signatureObj.Cid;
        Bitmap backup;

        signatureObj.signature = api.massDialog.getBitmap2();

        // Both listeners receive this immutable ARGB_8888 copy, and the size rules below measure
        // it; a copy keeps the width and height of the original bitmap.
        backup = signatureObj.signature.copy(Bitmap.Config.ARGB_8888, false);

        // Stroke spans are stored under the signature's Cid so that later code can look them up by
        // context id.
        api.recordsByContext.put(Cid, api.massDialog.getSpans());

        options.setBitmapBuffer(api.massDialog.getScrollableBitmap());

        signatureObj.SignRule.applyImageSize(options, backup.getWidth(), backup.getHeight());
        signatureObj.ImageSize.setComment(options, backup.getWidth(), backup.getHeight());

        // Runs only after the size rule and comment have been set from the bitmap dimensions.
        signatureObj.encodeSignatureImage();

        api.notifyBufferSave();

        if (api.bufferListener != null) {
            api.bufferListener.onSignatureResult(Cid, backup);
        }

        if (api.resultListener != null) {
            api.resultListener.onSignatureResult(Cid, backup);
        }

        // Cleared only after both listeners have run, so a listener still sees the dialog object
        // and inputActive set to true.
        api.massDialog = null;
        api.inputActive = false;
    }

    @Override
    public final void onDismiss()
    {
        // Unlike confirm, dismiss clears the dialog state before it reads the Cid and notifies the
        // listeners.
        api.massDialog = null;
        api.inputActive = false;

        int Cid = api.signatureObj.Cid;

        if (api.bufferListener != null) {
            api.bufferListener.onDialogDismiss(Cid);
        }

        if (api.resultListener != null) {
            api.resultListener.onDialogDismiss(Cid);
        }
    }
}
