/*
 * Creates the engine's message handler and initializes Cocos2dxHelper when the activity is
 * created, then offers thin pass-through calls to the AltaRoSdk held in a field and to the
 * UCGameSDK and NdCommplatform singletons. The three 91 calls work through the altaRoSdk field, so
 * init91sdk has to run before any of them.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import cn.altaro.sdk.AltaRoSdk;
import cn.uc.gamesdk.UCGameSDK;

import com.nd.commplatform.NdCommplatform;

public class Cocos2dxActivity extends Activity {
    /* 91 sdk, null until init91sdk */
    public AltaRoSdk altaRoSdk;

    private Cocos2dxHandler mHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the engine's messages arrive here
        this.mHandler = new Cocos2dxHandler(this);
        Cocos2dxHelper.init(this);
    }

    public Cocos2dxHandler getHandler() {
        return this.mHandler;
    }

    public void init91sdk() {
        this.altaRoSdk = new AltaRoSdk(this);
    }

    /**
     * Throws NullPointerException if init91sdk has not run yet; getSid91 and getUin91 behave the
     * same way.
     */
    public void accountLogin91() {
        this.altaRoSdk.accountLogin();
    }

    public String getSid91() {
        return this.altaRoSdk.getSid();
    }

    public String getUin91() {
        return this.altaRoSdk.getUin();
    }

    public void ucSdkLogout() {
        UCGameSDK.defaultSDK().logout();
    }

    public void showNdToolBar() {
        NdCommplatform.getInstance().ndShowToolBar(this);
    }
}
