/*
 * Hosts a screen whose behavior comes from an activity class loaded at runtime through the SDK's
 * DexClassLoader. onCreate loads that class and gets its instance, then hands it this activity as
 * context, its intent and its saved state, and finally runs its onCreate. After that, each
 * lifecycle, input, menu and result callback overridden here is forwarded to the instance by
 * reflection. Method handles are looked up lazily and cached in static fields shared by all
 * instances, while the proxy instance belongs to each activity. Two stacked frames swap content
 * views with slide animations, and key, touch and trackball input is swallowed while a slide runs.
 */
package com.lorvoro.sdk.entry;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.weldazo.lorvoro.sdk.entry.R;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;

public class LorvoroEntryActivity extends Activity {

    /**
     * Each reflective handle into the loaded proxy class is resolved by the first call that needs
     * it and then reused by every instance of this activity for the life of the process.
     */
    private static Method getResourcesMethod;
    private static Method onPrepareOptionsMenuMethod;

    private static Method getInstanceMethod;
    /**
     * Both getResources and onCreate load this class if it is still null, so either one may run
     * first.
     */
    private static Class proxyClass;
    private static Method onCreateMethod;
    private static Method onActivityResultMethod;
    private static Method onChangeContextMethod;
    private static Method onStartMethod;
    private static Method onStopMethod;
    private static Method onRestartMethod;
    private static Method onResumeMethod;
    private static Method onPauseMethod;
    private static Method onDestroyMethod;
    private static Method onLowMemoryMethod;
    private static Method onUserLeaveHintMethod;
    private static Method onRestoreInstanceStateMethod;
    private static Method onSaveInstanceStateMethod;
    private static Method dispatchTouchEventMethod;
    private static Method dispatchTrackballEventMethod;
    private static Method dispatchKeyEventMethod;
    private static Method onKeyDownMethod;
    private static Method setIntentMethod;
    private static Method onContextItemSelectedMethod;
    private static Method onConfigurationChangedMethod;
    /**
     * The object returned by the proxy class's static getInstance in onCreate. It is null until
     * then, and getResources uses that to pick its static lookup; instance calls invoked with a
     * null target throw and fall back as each method's catch allows.
     */
    private Object proxyInstance;

    /**
     * All four slides share animationListener, so starting any of them raises interceptFlag and
     * ending any of them clears it.
     */
    private Animation slideInFromLeft;
    private Animation.AnimationListener animationListener = new ProxyAnimationListener(this);
    private Animation slideOutToRight;
    private Animation slideOutToLeft;
    private Animation slideInFromRight;

    /**
     * Non-zero while a view-swap animation is running; ProxyAnimationListener writes it and
     * isIntercepted reads it to drop input during the transition.
     */
    int interceptFlag = 0;

    /**
     * Two overlapping frames that changeView uses in turn. Each add is preceded by removing index
     * 0 when the frame is not empty, so each frame holds at most one child.
     */
    private FrameLayout contentView01;
    private FrameLayout contentView02;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. Each id
     * read from the launching intent is null when its extra is absent.
     */
    public void addDomobBanner() {
        adContainer = (RelativeLayout) findViewById(R.id.adcontainer);
        String publisherId = this.getIntent().hasExtra("DOMOB_PUBLISHER_ID") ? this.getIntent().getStringExtra("DOMOB_PUBLISHER_ID") : null;
        String placementId =this.getIntent().hasExtra("LORVORO_PLACEMENT_ID") ? this.getIntent().getStringExtra("LORVORO_PLACEMENT_ID") : null;
    }

    RelativeLayout adContainer;

    /**
     * Always slides newView in from the left while the old content slides out to the right. Only
     * contentView01 decides the target: if it is GONE it receives the view, otherwise
     * contentView02 does. Both branches remove the outgoing frame's child, so only the incoming
     * view stays attached.
     */
    protected void changeView(View newView, ViewGroup.LayoutParams params){
        if (contentView01.getVisibility() == View.GONE){
            if (contentView01.getChildCount() != 0){
                contentView01.removeViewAt(0);}
            contentView01.addView(newView, 0, params);
            contentView01.startAnimation(slideInFromLeft);
            contentView01.setVisibility(View.VISIBLE);
            contentView02.startAnimation(slideOutToRight);
            contentView02.setVisibility(View.GONE);
            if (contentView02.getChildCount() != 0){
                contentView02.removeViewAt(0);}
        } else {
            contentView01.startAnimation(slideOutToRight);
            contentView01.setVisibility(View.GONE);
            if (contentView01.getChildCount() != 0){
                contentView01.removeViewAt(0);}
            if (contentView02.getChildCount() != 0){
                contentView02.removeViewAt(0);}
            contentView02.addView(newView, 0, params);
            contentView02.startAnimation(slideInFromLeft);
            contentView02.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same alternation as the other overload, but the view gets default layout params and
     * isNext sets the direction. True slides the new view in from the right and the old one out to
     * the left; false does the reverse. The outgoing frame keeps its child here and is cleared
     * only when it is next chosen to receive a view.
     */
    protected void changeView(View newView, boolean isNext){

        Animation animationIn = slideInFromLeft;
        Animation animationOut = slideOutToRight;

        if (isNext) {
            animationIn = slideInFromRight;
            animationOut = slideOutToLeft;
        }

        if (contentView01.getVisibility() == View.GONE){
            if (contentView01.getChildCount() != 0){
                contentView01.removeViewAt(0);}
            contentView01.addView(newView, 0);
            contentView01.startAnimation(animationIn);
            contentView01.setVisibility(View.VISIBLE);
            contentView02.startAnimation(animationOut);
            contentView02.setVisibility(View.GONE);
        } else {
            contentView01.startAnimation(animationOut);
            contentView01.setVisibility(View.GONE);
            if (contentView02.getChildCount() != 0){
                contentView02.removeViewAt(0);}
            contentView02.addView(newView, 0);
            contentView02.startAnimation(animationIn);
            contentView02.setVisibility(View.VISIBLE);
        }

    }

    /**
     * overridePendingTransition is called right after super.finish so the cross-fade replaces the
     * default exit transition for this close.
     */
    @Override
    public void finish() {
        super.finish();
        int animOpen = android.R.anim.fade_in;
        int animFinish = android.R.anim.fade_out;
        this.overridePendingTransition(animOpen, animFinish);
    }

    /**
     * Before onCreate has created the proxy instance, resources come from the proxy class's static
     * getResuorces0; after that they come from the proxy activity's own getResources. The result
     * is then aligned with the application's current configuration, and any exception on this path
     * returns this activity's own resources instead.
     */
    @Override
    public Resources getResources() {
        Resources resource = null;
        try {
            if(getResourcesMethod == null){
                DexClassLoader dexClassLoader = LorvoroSDK.getInstance().getDexLoader();
                if (proxyClass == null) {
                    proxyClass = dexClassLoader.loadClass("com.weldazo.lorvoro" + ".application.ProxyActivity");
                }
                getResourcesMethod = proxyClass.getDeclaredMethod("getResuorces0");
            }
            if(proxyInstance == null){
                // getResuorces0 is invoked with a null receiver, as a static method.
                resource = (Resources) getResourcesMethod.invoke(null);
            }else{
                resource = ((Activity)proxyInstance).getResources();
            }
            // The application context's resources supply the reference configuration; calling
            // this.getResources() here would re-enter this method.
            syncConfiguration(resource, this.getApplicationContext().getResources().getConfiguration());
        } catch (Exception e) {
            e.printStackTrace();
            resource = super.getResources();
        }
        return resource;
    }

    /**
     * Pushes configuration and the current display metrics onto resource only when the
     * configurations differ, so repeated getResources calls do not update it each time.
     */
    private void syncConfiguration(Resources resource,
                                   Configuration configuration) {
        //同步Configuration
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (!resource.getConfiguration().equals(configuration))
        {
            resource.updateConfiguration(configuration, dm);
        }
    }

    /**
     * Returns the SDK's DexClassLoader in place of the app's, so classes resolved through this
     * activity come from the loaded package.
     */
    @Override
    public ClassLoader getClassLoader() {
        return LorvoroSDK.getInstance().getDexLoader();
    }

    @Override
    public ContentResolver getContentResolver() {
        return super.getContentResolver();
    }

    private boolean isIntercepted(){
        return interceptFlag != 0;
    }

    /**
     * While a swap animation runs, the event is consumed outright. Otherwise the proxy gets the
     * first chance, and only a true result stops here. A false result or any reflective failure,
     * including a proxy class that was never loaded, hands the event to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(isIntercepted()){
            return true;
        }
        try {
            if(dispatchKeyEventMethod == null){
                dispatchKeyEventMethod = proxyClass.getDeclaredMethod("dispatchKeyEvent", KeyEvent.class);
                dispatchKeyEventMethod.setAccessible(true);
            }
            boolean ret = (Boolean) dispatchKeyEventMethod.invoke(proxyInstance,
                    event);
            if(ret)return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(isIntercepted()){
            return true;
        }
        // Starts false so a failed reflective call counts as unhandled and the default dispatch
        // runs.
        boolean ret = false;
        try {
            if(dispatchTouchEventMethod == null){
                dispatchTouchEventMethod = proxyClass.getDeclaredMethod("dispatchTouchEvent", MotionEvent.class);
                dispatchTouchEventMethod.setAccessible(true);
            }
            ret = (Boolean) dispatchTouchEventMethod.invoke(proxyInstance,
                    ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(ret)return true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Follows the same intercept, proxy-first and fallback pattern as dispatchKeyEvent, applied to
     * trackball motion.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        if(isIntercepted()){
            return true;
        }
        try {
            if(dispatchTrackballEventMethod == null){
                dispatchTrackballEventMethod = proxyClass.getDeclaredMethod("dispatchTrackballEvent", MotionEvent.class);
                dispatchTrackballEventMethod.setAccessible(true);
            }
            boolean ret = (Boolean) dispatchTrackballEventMethod.invoke(proxyInstance, ev);
            if(ret)return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTrackballEvent(ev);
    }

    /**
     * The framework's handling runs first, then the unchanged result goes to the proxy; failures
     * are only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(onActivityResultMethod == null){
                onActivityResultMethod = proxyClass.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResultMethod.setAccessible(true);
            }
            onActivityResultMethod.invoke(proxyInstance, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the dispatch methods, the proxy's answer is returned as is, even when false; the
     * default handler is used only when the reflective call throws.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret = false;
        try {
            if(onContextItemSelectedMethod == null){
                onContextItemSelectedMethod = proxyClass.getDeclaredMethod("onContextItemSelected", MenuItem.class);
                onContextItemSelectedMethod.setAccessible(true);
            }
            ret = (Boolean) onContextItemSelectedMethod.invoke(proxyInstance, item);
        } catch (Exception e) {
            e.printStackTrace();
            ret = super.onContextItemSelected(item);
        }
        return ret;
    }

    /**
     * Order is resource sync, then the proxy, then super. super is outside the try, so it runs
     * even when the sync or forwarding fails, as Activity requires.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {

            // Brings the resources this activity serves to newConfig before the proxy reacts to
            // the change.
            syncConfiguration(this.getResources(), newConfig);

            if(onConfigurationChangedMethod == null){
                onConfigurationChangedMethod = proxyClass.getDeclaredMethod("onConfigurationChanged", Configuration.class);
                onConfigurationChangedMethod.setAccessible(true);
            }
            onConfigurationChangedMethod.invoke(proxyInstance, newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the two-frame layout and the slide animations first, then wires up the proxy in a
     * fixed order: load its class, get its instance, give it this activity, give it the launching
     * intent, and only then run its onCreate with the saved state. If any step throws, the
     * activity finishes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with the application context resolves the layout from that context's resources
        // rather than through this activity's getResources override.
        LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
        View rootView = inflater.inflate(R.layout.lorvoro_main_activity, null);
        this.setContentView(rootView);

        // Called after setContentView because it looks up views in the inflated layout.
        addDomobBanner();
        contentView01 = (FrameLayout) rootView.findViewById(R.id.contentView01);
        contentView02 = (FrameLayout) rootView.findViewById(R.id.contentView02);

        // RELATIVE_TO_SELF values are fractions of the view's own width, so -1.0 to 0.0 moves a
        // 720-pixel frame from x = -720 to 0 over 600 ms. The vertical values are absolute zeros,
        // which keeps the motion horizontal.
        slideInFromLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
        slideInFromLeft.setDuration(600);
        slideInFromLeft.setAnimationListener(animationListener);
        // 0.0 to 1.0 pushes the frame one width to the right. slideOutToLeft mirrors it with -1.0,
        // and slideInFromRight starts at +1.0.
        slideOutToRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
        slideOutToRight.setDuration(600);
        slideOutToRight.setAnimationListener(animationListener);
        slideOutToLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
        slideOutToLeft.setDuration(600);
        slideOutToLeft.setAnimationListener(animationListener);
        slideInFromRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f);
        slideInFromRight.setDuration(600);
        slideInFromRight.setAnimationListener(animationListener);

        DexClassLoader dexClassLoader = LorvoroSDK.getInstance().getDexLoader();
        try {
            if (proxyClass == null) {
                proxyClass = dexClassLoader.loadClass("com.weldazo.lorvoro" + ".application.ProxyActivity");
            }

            if(getInstanceMethod == null){
                getInstanceMethod = proxyClass.getDeclaredMethod("getInstance");
                getInstanceMethod.setAccessible(true);
            }
            // getInstance is static on the proxy class, hence the null receiver. The returned
            // object is kept per activity and receives every forwarded call.
            proxyInstance = getInstanceMethod.invoke(null);

            if(onChangeContextMethod == null){
                onChangeContextMethod = proxyClass.getDeclaredMethod("onChangeContext", Context.class, Activity.class);
                onChangeContextMethod.setAccessible(true);
            }
            // The proxy method takes a Context and an Activity, and this activity fills both. This
            // call and setIntent run before the proxy's onCreate, so both are in place when it
            // executes.
            onChangeContextMethod.invoke(proxyInstance, this, this);

            if(setIntentMethod == null){
                setIntentMethod = proxyClass.getDeclaredMethod("setIntent", Intent.class);
                setIntentMethod.setAccessible(true);
            }
            Intent intent = getIntent();
            setIntentMethod.invoke(proxyInstance, intent);

            if(onCreateMethod == null){
                onCreateMethod = proxyClass.getDeclaredMethod("onCreate", Bundle.class);
                onCreateMethod.setAccessible(true);
            }
            onCreateMethod.invoke(proxyInstance, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while loading or starting the proxy closes the activity with the fade
            // transition from finish.
            finish();
        }
    }

    /**
     * Like the other lifecycle forwards further down, super runs first and then the proxy's method
     * of the same name gets the same arguments; failures are printed and otherwise ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if(onDestroyMethod == null){
                onDestroyMethod = proxyClass.getDeclaredMethod("onDestroy");
                onDestroyMethod.setAccessible(true);
            }
            onDestroyMethod.invoke(proxyInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumed during swap animations; otherwise the default key handling runs whenever the proxy
     * returns false or the call fails.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(isIntercepted()){
            return true;
        }
        try {
            if(onKeyDownMethod == null){
                onKeyDownMethod = proxyClass.getDeclaredMethod("onKeyDown", int.class, KeyEvent.class);
                onKeyDownMethod.setAccessible(true);
            }
            boolean ret = (Boolean) onKeyDownMethod.invoke(proxyInstance, keyCode, event);
            if(ret)return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if(onLowMemoryMethod == null){
                onLowMemoryMethod = proxyClass.getDeclaredMethod("onLowMemory");
                onLowMemoryMethod.setAccessible(true);
            }
            onLowMemoryMethod.invoke(proxyInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As with onContextItemSelected, a false answer from the proxy is returned directly, which
     * keeps the menu from showing; super runs only on failure.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = false;
        try {
            if(onPrepareOptionsMenuMethod == null){
                onPrepareOptionsMenuMethod = proxyClass.getDeclaredMethod("onPrepareOptionsMenu", Menu.class);
                onPrepareOptionsMenuMethod.setAccessible(true);
            }
            ret = (Boolean) onPrepareOptionsMenuMethod.invoke(proxyInstance, menu);
        } catch (Exception e) {
            e.printStackTrace();
            ret = super.onPrepareOptionsMenu(menu);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if(onPauseMethod == null){
                onPauseMethod = proxyClass.getDeclaredMethod("onPause");
                onPauseMethod.setAccessible(true);
            }
            onPauseMethod.invoke(proxyInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            if(onRestartMethod == null){
                onRestartMethod = proxyClass.getDeclaredMethod("onRestart");
                onRestartMethod.setAccessible(true);
            }
            onRestartMethod.invoke(proxyInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            if(onRestoreInstanceStateMethod == null){
                onRestoreInstanceStateMethod = proxyClass.getDeclaredMethod("onRestoreInstanceState", Bundle.class);
                onRestoreInstanceStateMethod.setAccessible(true);
            }
            onRestoreInstanceStateMethod.invoke(proxyInstance, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(onResumeMethod == null){
                onResumeMethod = proxyClass.getDeclaredMethod("onResume");
                onResumeMethod.setAccessible(true);
            }
            onResumeMethod.invoke(proxyInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The proxy writes into the same outState after super has stored this activity's state, so
     * both share one bundle and a key the proxy reuses overwrites the earlier value.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if(onSaveInstanceStateMethod == null){
                onSaveInstanceStateMethod = proxyClass.getDeclaredMethod("onSaveInstanceState", Bundle.class);
                onSaveInstanceStateMethod.setAccessible(true);
            }
            onSaveInstanceStateMethod.invoke(proxyInstance, outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if(onStartMethod == null){
                onStartMethod = proxyClass.getDeclaredMethod("onStart");
                onStartMethod.setAccessible(true);
            }
            onStartMethod.invoke(proxyInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if(onStopMethod == null){
                onStopMethod = proxyClass.getDeclaredMethod("onStop");
                onStopMethod.setAccessible(true);
            }
            onStopMethod.invoke(proxyInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        try {
            if(onUserLeaveHintMethod == null){
                onUserLeaveHintMethod = proxyClass.getDeclaredMethod("onUserLeaveHint");
                onUserLeaveHintMethod.setAccessible(true);
            }
            onUserLeaveHintMethod.invoke(proxyInstance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
