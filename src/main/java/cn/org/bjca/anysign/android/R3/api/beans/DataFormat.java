/*
 * String constants for content types: ten under a media/ prefix for audio and video containers,
 * and three standard image/ types for JPEG, PNG and GIF.
 */
package cn.org.bjca.anysign.android.R3.api.beans;

public class DataFormat
{

    /**
     * The four 3G values (3g2, 3gp2, 3gpp, 3gp) are distinct strings, so an exact string
     * comparison against one of them does not match the others.
     */
    public static final String MEDIA_3G2  = "media/3g2";

    public static final String MEDIA_3GP2 = "media/3gp2";

    public static final String MEDIA_3GPP = "media/3gpp";

    public static final String MEDIA_3GP  = "media/3gp";

    public static final String MEDIA_MP4  = "media/mp4";

    public static final String MEDIA_M4V  = "media/m4v";

    public static final String MEDIA_AU   = "media/au";

    public static final String MEDIA_AIFF = "media/aiff";

    public static final String MEDIA_WAVE = "media/wave";

    public static final String MEDIA_MIDI = "media/midi";

    public static final String IMAGE_JPEG = "image/jpeg";

    public static final String IMAGE_PNG  = "image/png";

    public static final String IMAGE_GIF  = "image/gif";
}
