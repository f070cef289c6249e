/*
 * Holds interface strings of the signing SDK as public mutable statics that callers can overwrite;
 * the mode value and its one-line check are private to this class.
 */
package cn.org.bjca.anysign.android.R3.api;

/**
 * 描述：签名sdk界面文字
 *
 */
public final class UiTexts
{
    private static int mode = 1;
    public static String noFaceText = "未检测到人脸，请重新拍照";

    public static String analyzingText = "正在分析图片，请稍候…";
    public static String confirmText = "确定";
    public static String nextText = "后";
    public static String previousText = "前";
    private static String customText;

    private static final boolean isModeOne(int paramInt)
    {
        if (paramInt == 1)
            return true;
        return false;
    }
}
