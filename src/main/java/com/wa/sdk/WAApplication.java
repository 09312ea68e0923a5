/*
 * Bridges the Android application lifecycle to SDK code that the host app selects by
 * configuration. A listener class named in the manifest meta-data is created by reflection in
 * attachBaseContext. Its callbacks are then forwarded from each later lifecycle method. In
 * onCreate, the SDK properties are loaded first, then every component registered under the core
 * module gets onAppCreate, and only after that does the listener.
 */
package com.wa.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WAICore;
import com.wa.sdk.core.WASdkProperties;

import java.util.Map;

public class WAApplication extends Application {

    /**
     * Meta-data key whose value must be the fully qualified class name of a WAIApplicationListener
     * with a public no-argument constructor.
     */
    private static final String META_KEY_APP_LISTENER = "com.wa.sdk.APPLICATION_LISTENER";
    /**
     * Stays null when the meta-data is absent, empty or names a class that can't be loaded or
     * built; every callback checks for null before forwarding.
     */
    private WAIApplicationListener mAppListener = null;

    private void getMetaApplicationListener(){
        String className = WAUtil.getMataDataFromManifest(this, META_KEY_APP_LISTENER);
        if(!StringUtil.isEmpty(className)){
            try {
                // A reflection failure is printed and swallowed, so the app keeps starting without
                // a listener rather than crashing.
                mAppListener = (WAIApplicationListener)Class.forName(className).newInstance();
            } catch (ClassNotFoundException|InstantiationException|IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Must run after super.attachBaseContext, because reading manifest meta-data through this
        // needs the base context already attached.
        getMetaApplicationListener();
        if(mAppListener != null){
            mAppListener.onAppAttachBaseContext(this,base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(mAppListener != null){
            mAppListener.onAppConfigurationChanged(this,newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Properties are initialized before the module lookup below, which reads from them.
        WASdkProperties.getInstance().initialize(this);

        Map<String,?> map = WASdkProperties.getInstance().getComponentsByModule(WAConstants.MODULE_CORE);
        for(String key : map.keySet()){
            // Each key under the core module names a component; keys the factory can't build come
            // back null and are skipped.
            WAICore core = (WAICore)WAComponentFactory.createComponent(key,WAConstants.MODULE_CORE);
            if(core != null){
                core.onAppCreate(this);
            }
        }

        // The listener runs after every core component, so it can rely on their onAppCreate having
        // finished.
        if(mAppListener != null){
            mAppListener.onAppCreate(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Android doesn't call onTerminate on production devices, so this forward can't be relied
        // on for cleanup.
        if(mAppListener != null){
            mAppListener.onAppTerminate(this);
        }
    }
}
