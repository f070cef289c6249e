/*
 * Tests SampleActivity under Robolectric by clicking its three buttons and checking what each
 * click leaves in the activity's SignatureAPI data store. Each test gets a freshly set-up activity
 * from start(). The second and third buttons work on activity.signatureApi, which the tests expect
 * the first click to create. So each test repeats the earlier clicks before its own.
 */
package cn.org.bjca.anysign.android.R3.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.Button;

import com.example.tpns.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SampleActivityTest {
    SampleActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its layout and buttons
        // exist before any test looks them up.
        activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
    }

    /**
     * Looks up a view of the current activity by id and casts it to Button; a view of another type
     * makes the calling test fail.
     */
    Button button(int id) {
        return (Button) activity.findViewById(id);
    }

    @Test
    public void showsItsThreeButtons() {
        assertEquals("创建签名API", button(R.id.first_button).getText().toString());
        assertEquals("加载模板", button(R.id.second_button).getText().toString());
        assertEquals("添加批签签名框", button(R.id.third_button).getText().toString());
    }

    @Test
    public void firstButtonCreatesSignatureApi() {
        button(R.id.first_button).performClick();
        assertNotNull(activity.signatureApi);
    }

    @Test
    public void secondButtonLoadsTheRawTemplate() throws Exception {
        button(R.id.first_button).performClick();
        button(R.id.second_button).performClick();
        ArrayList<Template> templates = activity.signatureApi.dataStore.getTemplates();
        assertEquals(1, templates.size());
        // The expected data is rebuilt from the same raw resource: its bytes are read into a
        // buffer sized by available(), then Base64-encoded without line breaks, and must equal the
        // stored Data string.
        InputStream raw = activity.getResources().openRawResource(R.raw.template);
        byte[] bytes = new byte[raw.available()];
        raw.read(bytes);
        assertEquals(11, templates.get(0).Cid);
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), templates.get(0).Data);
    }

    @Test
    public void thirdButtonAddsBatchSignatureWithTwoKeywordRules() {
        button(R.id.first_button).performClick();
        button(R.id.second_button).performClick();
        button(R.id.third_button).performClick();
        ArrayList<SignatureObj> signatures = activity.signatureApi.dataStore.getSignatures();
        assertEquals(1, signatures.size());
        BatchSignatureObj batch = (BatchSignatureObj) signatures.get(0);
        assertEquals(25, batch.Cid);
        // The keyword and offset are read from SignRule right after rule 1 is selected, so they
        // are expected to be that rule's values; selecting rule 2 is expected to return 2.
        assertEquals(0, batch.selectSignRule(1));
        assertEquals("客户确认", batch.SignRule.kwRule.KW);
        assertEquals(15, batch.SignRule.kwRule.KWOffset);
        assertEquals(2, batch.selectSignRule(2));
    }
}
