/*
 * Passes the right pad's record event to the owning view as a right toggle, with sent always true.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

final class RightRecordListener implements DoodleView.RecordListener {

	private TwoScreenEditView owner;

	RightRecordListener(TwoScreenEditView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onRecord() {
		owner.onRightRecordToggled(true);
	}

}
