/*
 * Entry point for taking or choosing photos. A lazily created singleton holds the temp JPEG path
 * in the app cache, and a static SparseArray maps request codes to PhotoConfig. Callers register
 * configs with putPhoto or addPhoto, then openCamera starts CameraActivity for a result with the
 * temp path, the config key and a camera or gallery mode. loadPhoto(key) then decodes the temp
 * file, shrinks it and optionally greys it according to the config, and deletes the file. Configs
 * stay registered until clearAll or removeConfig.
 */
package cn.org.bjca.anysign.android.R3.api.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;

import cn.org.bjca.anysign.android.R3.api.CameraActivity;
import cn.org.bjca.anysign.android.R3.api.PhotoObj;

import java.io.File;

/**
 * 1. 内部使用<br>
 * 2. singleton, 由于使用了{@link android.util.SparseArray},请尽量避免在多线程环境下使用
 * 
 * 
 */
public final class PhotoManager {

    private static String fontPreferenceKey = "PREFERENCE_KEY_USE_FOUNT";

    /**
     * Created by the first getInstance call; Contexts passed on later calls are ignored.
     */
    private static PhotoManager instance;

    /**
     * 按请求码保存的拍照配置
     */
    private static final SparseArray<PhotoConfig> photoConfigs = new SparseArray<PhotoConfig>();
    /**
     * The constructor replaces this value with the context's cache path before any method can read
     * it.
     */
    private String tempPath = Environment.getDownloadCacheDirectory()
            + "/bjca_camera_tmp.jpg";

    private PhotoManager(Context context) {
        tempPath = context.getCacheDir() + "/bjca_camera_tmp.jpg";
    }

    /**
     * Lazy and unsynchronized; the Context given on the first call fixes the temp path for as long
     * as the instance lives.
     */
    public static PhotoManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoManager(context);
        }
        return instance;
    }

    public static void clearAll() {
        photoConfigs.clear();
    }

    /**
     * A null obj is ignored; a config already stored under the same id is replaced.
     */
    public static void putPhoto(int protocol_item_id, PhotoObj obj) {
        PhotoConfig config = null;
        if (obj != null) {
            config = new PhotoConfig(obj);
            putConfig(protocol_item_id, config);
        }
    }

    private static void putConfig(int key, PhotoConfig config) {
        photoConfigs.put(key, config);
    }

    /**
     * Positions 0, 1 and 2 are the option values that ChooseDialogListener switches on.
     */
    private static final String[] dialogItems = { "拍照", "从相册选择", "取消" };

    public static PhotoConfig getConfig(int key) {
        return photoConfigs.get(key);
    }

    /**
     * Starts the given intent in gallery mode under requestCode.
     */
    private static void launchEditor(Activity activity, int requestCode,
            Intent intent) {
        intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE, CameraActivity.BUNDLE_OPER_TYPE_GALLERY);
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean hasFrontCamera() {
        // Checks camera ids 0..n-1 and stops at the first front-facing one; returns false when the
        // device reports no cameras.
        int cameraNumber = Camera.getNumberOfCameras();
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < cameraNumber; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    private static void removeConfig(int key) {
        photoConfigs.delete(key);
    }

    public static boolean hasCamera() {
        int cameraNumber = Camera.getNumberOfCameras();
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < cameraNumber; i++) {
            Camera.getCameraInfo(i, info);
            // Returns true at the first camera that reports either facing, so it is false only
            // when no camera reports one of these two values.
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT
                    || info.facing == CameraInfo.CAMERA_FACING_BACK) {
                return true;
            }
        }
        return false;
    }

    private void showChooseDialog(Activity activity, int requestCode,
            Intent intent) {
        // Each item's index becomes the which value in ChooseDialogListener, which then launches
        // the given intent.
        AlertDialog dialog = new AlertDialog.Builder(activity).setItems(dialogItems,
                new ChooseDialogListener(this, intent, activity, requestCode))
                .show();
        // The back button dismisses the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void launchCamera(final Activity activity, final int requestCode) {
        // Asks the system camera app to write the full image to tempPath through a file Uri.
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(tempPath)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 读取临时文件中的图片, 并删除临时文件
     */
    @Deprecated
    private Bitmap decodeTempBitmap() {
        Bitmap bmp = BitmapFactory.decodeFile(tempPath);
        if (deleteTempFile()) {
            return bmp;
        } else {
            return null;
        }
    }

    private boolean deleteTempFile() {
        File file = new File(tempPath);
        // False when the file is missing or cannot be removed; callers treat false as failure.
        return file.delete();
    }

    public final void openCamera(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CameraActivity.class);
        // Here the path goes as a String extra, whereas launchCamera passes a Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPath);
        PhotoConfig holder = photoConfigs.get(requestCode);
        // With a registered config, CameraActivity gets its key and opens the gallery or the
        // camera according to isOpenFromGallery.
        if (holder != null) {
            intent.putExtra(CameraActivity.BUNDLE_PHOTO_CONFIG_KEY,
                    requestCode);
            if (holder.isOpenFromGallery()) {
                intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE,
                        CameraActivity.BUNDLE_OPER_TYPE_GALLERY);
            } else {
                intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE,
                        CameraActivity.BUNDLE_OPER_TYPE_PHOTO);
            }
        } else {
            // 未配置时使用默认配置
            PhotoConfig config = new PhotoConfig(null);
            // Stored so that later lookups by requestCode find it and the next openCamera call
            // reuses it.
            photoConfigs.put(requestCode, config);
            intent.putExtra(CameraActivity.BUNDLE_PHOTO_CONFIG_KEY, requestCode);
            intent.putExtra(CameraActivity.BUNDLE_OPER_TYPE, CameraActivity.BUNDLE_OPER_TYPE_PHOTO);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * With no config the file is decoded at full size. Otherwise it is sampled down, scaled to
     * fit, and optionally made grayscale. Null is returned if the file does not decode or the temp
     * file cannot be deleted.
     */
    public final Bitmap loadPhoto(int key) {
        Bitmap bitmap = null;
        PhotoConfig config = photoConfigs.get(key);
        //没有做配置信息的的照直接读进来，大小由图片文件决定
        if (config == null) {
            bitmap = decodeTempBitmap();
        } else {
            //如果配置了,要先读取图片尺寸,以决定缩放尺寸
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only pass that reads the image size without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tempPath, options);
            final int sourceWidth = options.outWidth;
            final int sourceHeight = options.outHeight;
            int targetWidth = sourceWidth;
            boolean needScale = false;
            int scale = 1;
            // The config applies to camera shots always, and to gallery picks only when
            // applyConfigOnGalleryPic is set.
            if (!config.isOpenFromGallery()
                    || config.isOpenFromGallery()
                    && config.isApplyConfigOnGalleryPic()) {
                needScale = true;
            }
            if (needScale) {
                // Halves the width until it is at most the config width, doubling the sample size
                // for each halving still above it. For a 4000 source and width 1000: 2000 > 1000
                // gives scale 2, then 1000 stops, so about 2000 px are decoded. A 1500 source
                // stops at once with scale 1.
                while (true) {
                    targetWidth = targetWidth / 2;
                    if (targetWidth <= config.getWidth()) {
                        break;
                    }
                    scale <<= 1;
                }
            }
            // 按采样率解码图片像素
            options.inJustDecodeBounds = false;
            options.inDither = false;
            // A power-of-two divisor, so the decoder reads every scale-th pixel on each axis.
            options.inSampleSize = scale;
            // 不按屏幕密度缩放
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(tempPath, options);
            // A missing or undecodable file gives no photo, as without a config.
            if (bitmap == null) {
                deleteTempFile();
                return null;
            }
            // Exact resizing happens only when both dimensions differ from the config, and it
            // keeps the aspect ratio by using the smaller ratio. A 2000x1500 decode with a
            // 1000x1000 config has ratios 0.5 and 0.667, so it becomes 1000x750.
            if (needScale && config.getWidth() != bitmap.getWidth()
                    && config.getHeight() != bitmap.getHeight()) {
                //按比例缩放，取宽高缩放比例中较小的那个
                int iw = bitmap.getWidth();
                int ih = bitmap.getHeight();
                float scaleWidth = ((float) config.getWidth()) / iw;
                float scaleHeight = ((float) config.getHeight()) / ih;
                float bestScale = scaleWidth < scaleHeight ? scaleWidth
                        : scaleHeight;
                int targetW = (int) (iw * bestScale);
                int targetH = (int) (ih * bestScale);
                Bitmap nb = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true);
                // The original is recycled once the scaled copy exists, freeing its pixels early.
                bitmap.recycle();
                bitmap = nb;

            }
            //颜色处理
            if (!config.isOpenFromGallery() || config.isOpenFromGallery()
                    && config.isApplyConfigOnGalleryPic()) {
                BitmapProcessor processor = new BitmapProcessor(bitmap);
                // Greyscale replaces the bitmap only when isMonoEffect is set, and only under the
                // same camera/gallery rule as the resize.
                if (config.isMonoEffect()) {
                    bitmap = processor.toGrayscale();
                }
            }
            // Every path that decoded something deletes the temp file; if deletion fails, the
            // bitmap is dropped and null is returned.
            if (!deleteTempFile()) {
                return null;

            }
        }
        return bitmap;
    }

    public final void addPhoto(PhotoObj photo) {
        if (photo != null) {
            // Keyed by the photo's Cid, which must equal the request code later given to
            // openCamera and loadPhoto for the config to apply.
            putPhoto(photo.Cid, photo);
        }
    }
}
