/*
 * Collects three android.os.Build values into a bean through the static factory and renders them
 * as a small XML-like string. The getters return the stored copies, except getDeviceOSInt, which
 * reads the platform directly.
 */
package cn.org.bjca.anysign.android.R3.api.beans;

import android.content.Context;
import android.os.Build;

public class DeviceInfo
{
    private String deivceMF;

    private String deivceOS;

    private String deiviceSN;

    public static DeviceInfo getDeviceInfo(final Context context)
    {
        final DeviceInfo deviceInfo = new DeviceInfo();
        // Build.ID is the build label string, not a hardware serial number, even though it fills
        // the SN field.
        deviceInfo.setDeiviceSN(Build.ID);
        // Build.VERSION.SDK is the API level as a string, for example "19" on API 19.
        deviceInfo.setDeivceOS(Build.VERSION.SDK);
        deviceInfo.setDeivceMF(Build.MANUFACTURER);
        return deviceInfo;
    }

    public String getDeivceMF()
    {
        return this.deivceMF;
    }

    public String getDeivceOS()
    {
        return this.deivceOS;
    }

    public String getDeiviceSN()
    {
        return this.deiviceSN;
    }

    /**
     * Reads the running platform's API level, so it ignores any value stored through setDeivceOS.
     */
    public int getDeviceOSInt()
    {
        return Build.VERSION.SDK_INT;
    }

    public void setDeivceMF(final String mF)
    {
        this.deivceMF = mF;
    }

    public void setDeivceOS(final String oS)
    {
        this.deivceOS = oS;
    }

    public void setDeiviceSN(final String sN)
    {
        this.deiviceSN = sN;
    }

    @Override
    public String toString()
    {
        // Values are appended without escaping, and a null field appears as the text null inside
        // its tag.
        final StringBuffer sb = new StringBuffer();
        sb.append("<DeviceInfo>");
        sb.append("<DeviceMF>" + this.deivceMF + "</DeviceMF>");
        sb.append("<DeivceOS>" + this.deivceOS + "</DeivceOS>");
        sb.append("<DeiviceSN>" + this.deiviceSN + "</DeiviceSN>");
        sb.append("</DeviceInfo>");
        return sb.toString();
    }
}
