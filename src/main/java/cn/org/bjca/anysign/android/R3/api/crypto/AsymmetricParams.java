/*
 * Marker type for key-generation parameters; it declares no methods.
 */
package cn.org.bjca.anysign.android.R3.api.crypto;

public abstract interface AsymmetricParams
{
}
