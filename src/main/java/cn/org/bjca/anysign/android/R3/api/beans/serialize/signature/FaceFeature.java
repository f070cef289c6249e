/*
 * Has no fields or methods; BioFeature refers to it through its FaceFeature field.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

public class FaceFeature {
}
