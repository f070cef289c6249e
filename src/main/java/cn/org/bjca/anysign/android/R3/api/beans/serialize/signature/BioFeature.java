/*
 * Collects the biometric evidence for a signature: hashes of photo, video and sound captures, each
 * keyed by an integer index, plus optional face, fingerprint and script parts. Callers add or
 * update one entry per index with the add*Evidence methods, attach a location to the same index
 * with the add*Geo methods, and drop a range of indexes with the delete* methods. Either the
 * evidence call or the geo call may come first, because each one updates an existing entry with
 * that index or creates it. Every mutating method synchronizes on this object, and the three lists
 * stay null until first use.
 */
package cn.org.bjca.anysign.android.R3.api.beans.serialize.signature;

import android.location.Location;

import cn.org.bjca.anysign.android.R3.api.BioType;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Iterator;

public class BioFeature {
	@Expose
	public FaceFeature FaceFeature;         
	@Expose
	public FingerPrint FingerPrint;
	@Expose
	public Script Script;
	/**
	 * Created lazily by the add methods, so it may be null until then; it can also be left empty
	 * after deletes.
	 */
	@Expose
	public ArrayList<HashEvidenceObj> PhotoArray;
	@Expose
	public ArrayList<HashEvidenceObj> VideoArray;
	@Expose
	public ArrayList<HashEvidenceObj> SoundArray;

	/**
	 * Removes every entry whose stored index lies in the inclusive range fromIndex..toIndex,
	 * wherever it sits in the list. For example, entries with indexes 1, 3 and 5 and the range
	 * 2..5 leave only the entry with index 1. Negative bounds, fromIndex greater than toIndex, or
	 * a null list make it a no-op.
	 */
	private void removeEvidenceRange(ArrayList<HashEvidenceObj> evidenceList,
			int fromIndex, int toIndex) {
		if ((fromIndex < 0) || (toIndex < 0) || (fromIndex > toIndex)
				|| (evidenceList == null))
			return;
		synchronized (this) {
			int evidenceArraySize = evidenceList.size();
			// toIndex is not clamped to the list size: it is matched against the stored index
			// values, not list positions.
			int endIndex = toIndex;
			int num = 0;
			evidenceArraySize = evidenceList.size();
			while (true) {
				if (num >= evidenceArraySize)
					return;
				HashEvidenceObj evidence = evidenceList.get(num);
				if ((fromIndex <= evidence.index)
						&& (evidence.index <= endIndex)) {
					// Stepping num back after a removal makes the next pass look at the element
					// that shifted into this slot. Without it, two adjacent matches would leave
					// the second one behind.
					evidenceList.remove(num);
					--num;
					--evidenceArraySize;
				}
				++num;
			}
		}
	}

	/**
	 * Records a photo hash for index. If an entry with that index exists, its BioType, Hash and
	 * Format are overwritten, and any Geoloca already attached by addPhotoGeo is kept. Otherwise a
	 * new entry is appended. Format is always "JPG" for photos.
	 */
	public void addPhotoEvidence(int index, String hash,
			BioType bioType) {
		synchronized (this) {
			if (this.PhotoArray == null)
				this.PhotoArray = new ArrayList<HashEvidenceObj>();
			// A null hash stores nothing, but the list has already been created, so PhotoArray is
			// non-null afterwards.
			if (hash == null)
				return;
			// With an empty list no match is possible, so the entry is appended directly; the loop
			// below would give the same result.
			if (this.PhotoArray.size() == 0) {
				HashEvidenceObj evidence = new HashEvidenceObj();
				evidence.index = index;
				// A null bioType is stored as 0, the same value as the ordinal of BioType's first
				// constant.
				evidence.BioType = ((bioType == null) ? 0
						: bioType.ordinal());
				evidence.Hash = hash;
				evidence.Format = "JPG";
				this.PhotoArray.add(evidence);
				return;
			}
			Iterator<HashEvidenceObj> iterator = this.PhotoArray.iterator();
			// Entries that don't match trigger continue. The first match, or the end of the list,
			// reaches the single return, so only the first entry with a given index is updated.
			while (true) {
				if (!iterator.hasNext()) {
					HashEvidenceObj evidence = new HashEvidenceObj();
					evidence.index = index;
					evidence.BioType = ((bioType == null) ? 0
							: bioType.ordinal());
					evidence.Hash = hash;
					evidence.Format = "JPG";
					this.PhotoArray.add(evidence);
				} else {
					HashEvidenceObj evidence = iterator.next();
					if (evidence.index != index)
						continue;
					evidence.BioType = ((bioType == null) ? 0
							: bioType.ordinal());
					evidence.Hash = hash;
					evidence.Format = "JPG";
				}
				return;
			}
		}
	}

	/**
	 * Attaches a location to the photo entry with this index. If none exists, it creates an entry
	 * holding only index and Geoloca, and a later addPhotoEvidence fills in its hash. location
	 * must not be null, since Geoloca reads it directly.
	 */
	public void addPhotoGeo(int index, Location location) {
		synchronized (this) {
			if (this.PhotoArray == null)
				this.PhotoArray = new ArrayList<HashEvidenceObj>();
			Iterator<HashEvidenceObj> iterator = this.PhotoArray.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					HashEvidenceObj evidence = new HashEvidenceObj();
					evidence.index = index;
					evidence.Geoloca = new Geoloca(location);
					this.PhotoArray.add(evidence);
				} else {
					HashEvidenceObj evidence = iterator.next();
					if (evidence.index != index)
						continue;
					evidence.Geoloca = new Geoloca(location);
				}
				return;
			}
		}
	}

	/**
	 * Same update-or-append rule as addPhotoEvidence, but Format comes from the caller instead of
	 * a fixed value.
	 */
	public void addSoundEvidence(int index, String hash,
			BioType bioType, String format) {
		synchronized (this) {
			if (this.SoundArray == null)
				this.SoundArray = new ArrayList<HashEvidenceObj>();
			if (hash == null)
				return;
			if (this.SoundArray.size() == 0) {
				HashEvidenceObj evidence = new HashEvidenceObj();
				evidence.index = index;
				evidence.BioType = ((bioType == null) ? 0
						: bioType.ordinal());
				evidence.Hash = hash;
				evidence.Format = format;
				this.SoundArray.add(evidence);
				return;
			}
			Iterator<HashEvidenceObj> iterator = this.SoundArray.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					HashEvidenceObj evidence = new HashEvidenceObj();
					evidence.index = index;
					evidence.BioType = ((bioType == null) ? 0
							: bioType.ordinal());
					evidence.Hash = hash;
					evidence.Format = format;
					this.SoundArray.add(evidence);
				} else {
					HashEvidenceObj evidence = iterator.next();
					if (evidence.index != index)
						continue;
					evidence.BioType = ((bioType == null) ? 0
							: bioType.ordinal());
					evidence.Hash = hash;
					evidence.Format = format;
				}
				return;
			}
		}
	}

	/**
	 * Sound counterpart of addPhotoGeo, with the same non-null location rule.
	 */
	public void addSoundGeo(int index, Location location) {
		synchronized (this) {
			if (this.SoundArray == null)
				this.SoundArray = new ArrayList<HashEvidenceObj>();
			Iterator<HashEvidenceObj> iterator = this.SoundArray.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					HashEvidenceObj evidence = new HashEvidenceObj();
					evidence.index = index;
					evidence.Geoloca = new Geoloca(location);
					this.SoundArray.add(evidence);
				} else {
					HashEvidenceObj evidence = iterator.next();
					if (evidence.index != index)
						continue;
					evidence.Geoloca = new Geoloca(location);
				}
				return;
			}
		}
	}

	/**
	 * Video counterpart of addSoundEvidence, storing the caller's format.
	 */
	public void addVideoEvidence(int index, String hash,
			BioType bioType, String format) {
		synchronized (this) {
			if (this.VideoArray == null)
				this.VideoArray = new ArrayList<HashEvidenceObj>();
			if (hash == null)
				return;
			if (this.VideoArray.size() == 0) {
				HashEvidenceObj evidence = new HashEvidenceObj();
				evidence.index = index;
				evidence.BioType = ((bioType == null) ? 0
						: bioType.ordinal());
				evidence.Hash = hash;
				evidence.Format = format;
				this.VideoArray.add(evidence);
				return;
			}
			Iterator<HashEvidenceObj> iterator = this.VideoArray.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					HashEvidenceObj evidence = new HashEvidenceObj();
					evidence.index = index;
					evidence.BioType = ((bioType == null) ? 0
							: bioType.ordinal());
					evidence.Hash = hash;
					evidence.Format = format;
					this.VideoArray.add(evidence);
				} else {
					HashEvidenceObj evidence = iterator.next();
					if (evidence.index != index)
						continue;
					evidence.BioType = ((bioType == null) ? 0
							: bioType.ordinal());
					evidence.Hash = hash;
					evidence.Format = format;
				}
				return;
			}
		}
	}

	/**
	 * Video counterpart of addPhotoGeo.
	 */
	public void addVideoGeo(int index, Location location) {
		synchronized (this) {
			if (this.VideoArray == null)
				this.VideoArray = new ArrayList<HashEvidenceObj>();
			Iterator<HashEvidenceObj> iterator = this.VideoArray.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					HashEvidenceObj evidence = new HashEvidenceObj();
					evidence.index = index;
					evidence.Geoloca = new Geoloca(location);
					this.VideoArray.add(evidence);
				} else {
					HashEvidenceObj evidence = iterator.next();
					if (evidence.index != index)
						continue;
					evidence.Geoloca = new Geoloca(location);
				}
				return;
			}
		}
	}

	/**
	 * The bounds are evidence indexes, not list positions, and the range is inclusive.
	 */
	public void deletePhotoEvidence(int fromIndex, int toIndex) {
		removeEvidenceRange(this.PhotoArray, fromIndex, toIndex);
	}

	public void deleteSoundEvidence(int fromIndex, int toIndex) {
		removeEvidenceRange(this.SoundArray, fromIndex, toIndex);
	}

	public void deleteVideoEvidence(int fromIndex, int toIndex) {
		removeEvidenceRange(this.VideoArray, fromIndex, toIndex);
	}

	/**
	 * Creates a Script with its default field values if none exists, then replaces its Geoloca
	 * with a snapshot of location.
	 */
	public void setScriptGeo(Location location) {
		synchronized (this) {
			if (this.Script == null)
				this.Script = new Script();
			this.Script.Geoloca = new Geoloca(location);
			return;
		}
	}
}
