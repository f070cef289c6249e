/*
 * Passes the left pad's record event to the owning view as a left toggle, with sent always true.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

final class LeftRecordListener implements DoodleView.RecordListener {

	private TwoScreenEditView owner;

	LeftRecordListener(TwoScreenEditView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onRecord() {
		owner.onLeftRecordToggled(true);
	}

}
