/*
 * Each life-cycle callback calls the same-named method on the plug-in's proxy object by
 * reflection. onCreate must succeed first: it loads the proxy class through LorvoroSDK's dex
 * loader, takes its singleton from a static getInstance, passes this service as both Context and
 * Service, then calls its onCreate. Any failure is printed and swallowed.
 */
package com.lorvoro.sdk.entry;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Service handed to the plug-in: forwards its life cycle to the plug-in's service proxy
 * class (named by the plug-in at init), as LorvoroEntryActivity does for ProxyActivity.
 */
public class LorvoroService extends Service {
    private Class<?> proxyClass;
    private Object proxyInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            LorvoroSDK sdk = LorvoroSDK.getInstance();
            proxyClass = sdk.getDexLoader().loadClass(sdk.getServiceProxyClassName());
            // invoke with a null target calls getInstance as a static method.
            proxyInstance = proxyClass.getDeclaredMethod("getInstance").invoke(null);
            proxyClass.getDeclaredMethod("onChangeContext", Context.class, Service.class).invoke(proxyInstance, this, this);
            proxyClass.getDeclaredMethod("onCreate").invoke(proxyInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // If onCreate failed, proxyClass is null and the exception lands in the catch, which
            // falls back to the Service default.
            return (Integer) proxyClass.getDeclaredMethod("onStartCommand", Intent.class, int.class, int.class)
                    .invoke(proxyInstance, intent, flags, startId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            return (IBinder) proxyClass.getDeclaredMethod("onBind", Intent.class).invoke(proxyInstance, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            proxyClass.getDeclaredMethod("onDestroy").invoke(proxyInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The proxy is torn down before the Service's own onDestroy.
        super.onDestroy();
    }
}
