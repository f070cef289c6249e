/*
 * Image span that holds one face bitmap in the editor text; index sets the order used when faces
 * are merged.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * 表情跨度
 *
 */
public class FaceSpan extends ImageSpan {

    public int index;

    public FaceSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

}
