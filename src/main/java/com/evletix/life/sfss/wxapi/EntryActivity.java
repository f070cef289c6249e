package com.evletix.life.sfss.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixralix.msales.prod.BuildConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat callback screen: hands WeChat's intent to the OpenSDK and closes on its request or response.
 */
public class EntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before handle(), which uses api.
        api = WXAPIFactory.createWXAPI(this, BuildConfig.WX_KEY);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return the newest intent, not the first one.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // not a WeChat intent: nothing will call back, so close at once
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Every callback closes the screen, so it never stays open after WeChat has called back.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
