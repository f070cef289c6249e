/*
 * Signer evidence kinds: ID card photo sides, video clips and sound recordings.
 */
package cn.org.bjca.anysign.android.R3.api;

public enum BioType {
	PHOTO_SIGNER_IDENTITY_CARD_FRONT,

	PHOTO_SIGNER_IDENTITY_CARD_BACK,

	VIDEO_SIGNER_ACTIVE,

	VIDEO_SIGNER_ACTIVE_OTHER,

	SOUND_SIGNER_RETELL,

	SOUND_SIGNER_OTHER
}
