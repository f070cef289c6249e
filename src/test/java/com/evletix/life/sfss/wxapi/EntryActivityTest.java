/*
 * Checks that the app's two WeChat callback screens take a response from the WeChat SDK and then
 * close. answer() builds a response bundle the way the SDK's MMessageActV2 sender does, addressed
 * to <package>.wxapi.<screen>. Robolectric captures the started intent, the package manager must
 * resolve it to an alias whose target is the expected activity, and that activity is then created.
 * The test reads the SDK's own log lines to confirm it handled both commands, and checks that both
 * screens are finishing.
 */
package com.evletix.life.sfss.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    /** Sends a response the way WeChat does, to <applicationId>.wxapi.<screen>, and starts what that resolves to. */
    private static Activity answer(String screen, BaseResp resp, Class<? extends Activity> expected) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response writes its own fields into the bundle before the token key is added beside
        // them.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + screen;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send starts the target screen; Robolectric records the intent rather than launching it,
        // so it can be read back below.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // targetActivity is set only for an activity alias, so this proves the wxapi name is an
        // alias pointing at the expected class.
        assertEquals(expected.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        // create() runs onCreate with the delivered intent, which is where the SDK's handleIntent
        // must run for the log check below.
        return Robolectric.buildActivity(expected, intent).create().get();
    }

    @Test
    public void weChatCallbacksHandTheIntentToTheSdkAndFinish() {
        // Earlier logs are cleared so that only the lines from this test are searched.
        ShadowLog.clear();
        Activity entry = answer("WXEntryActivity", new SendAuth.Resp(), WXEntryActivity.class);
        Activity pay = answer("WXPayEntryActivity", new PayResp(), WXPayEntryActivity.class);
        StringBuilder sdk = new StringBuilder();
        // The SDK's lines are gathered by its own log tag, one per line, so each whole message can
        // be matched.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            sdk.append(item.msg).append('\n');
        }
        // the SDK took both intents (auth = command 1, pay = 5), so onResp closed the screens
        assertTrue(sdk.toString(), sdk.toString().contains("handleIntent, cmd = 1\n"));
        assertTrue(sdk.toString(), sdk.toString().contains("handleIntent, cmd = 5\n"));
        assertTrue(entry.isFinishing());
        assertTrue(pay.isFinishing());
    }
}
