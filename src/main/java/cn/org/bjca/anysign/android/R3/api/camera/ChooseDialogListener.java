/*
 * Handles a tap in the photo-source dialog: the tapped item's index chooses the operation type put
 * on the intent, and the intent is then launched for a result under the stored request code.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cn.org.bjca.anysign.android.R3.api.CameraActivity;

final class ChooseDialogListener implements DialogInterface.OnClickListener {

    /**
     * These values are the positions of PhotoManager's dialog items, so that array must keep the
     * order take photo, album, cancel.
     */
    private static final int OPTION_TAKE_PHOTO = 0;
    private static final int OPTION_PICK_ALBUM = 1;
    private static final int OPTION_CANCEL = 2;
    private final Intent intent;
    private final Activity activity;
    private final int requestCode;
    private PhotoManager photoManager;

    ChooseDialogListener(PhotoManager photoManager, Intent intent,
            Activity activity, int requestCode) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * The activity is started for the take photo and pick album choices; cancel starts nothing.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // An index outside the three options leaves the intent as it is and still starts the
        // activity.
        switch (which) {
            case OPTION_TAKE_PHOTO:
                intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE,
                        CameraActivity.BUNDLE_OPER_TYPE_PHOTO);
                break;
            case OPTION_PICK_ALBUM:
                intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE,
                        CameraActivity.BUNDLE_OPER_TYPE_GALLERY);
                break;
            case OPTION_CANCEL:
                return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
