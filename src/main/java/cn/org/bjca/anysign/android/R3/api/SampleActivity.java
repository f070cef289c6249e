/*
 * Sample screen that wires three buttons to the sample listeners: the first creates the signature
 * API, the second loads the bundled template into it and the third adds a batch signature. The
 * second and third use signatureApi, so the first must be pressed before them.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.example.tpns.R;

public final class SampleActivity extends Activity {

	private Button firstButton, secondButton, thirdButton;
	/**
	 * Package-visible so the click listeners can set and read it; it stays null until the first
	 * button is clicked.
	 */
	SignatureAPI signatureApi;
	private byte[] templateData;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample);

		firstButton = (Button) findViewById(R.id.first_button);
		secondButton = (Button) findViewById(R.id.second_button);
		thirdButton = (Button) findViewById(R.id.third_button);
		Log.e("XSS", "onCreate");
		firstButton.setOnClickListener(new CreateSignatureClickListener(this));
		secondButton.setOnClickListener(new LoadTemplateClickListener(this));
		thirdButton.setOnClickListener(new AddBatchSignatureClickListener(this));

	}
}
