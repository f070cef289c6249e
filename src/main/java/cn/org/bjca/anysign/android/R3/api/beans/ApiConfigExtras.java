/*
 * Mutable holder of three public strings and an int named flags, all left at Java defaults until
 * set.
 */
package cn.org.bjca.anysign.android.R3.api.beans;

public class ApiConfigExtras
{

    public String channel;

    public String woNo;

    public String woHash;

    public int    flags;
}
