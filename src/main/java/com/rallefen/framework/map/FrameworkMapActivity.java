/*
 * Base activity that shows the main layout and, while it lives, listens for a custom test action
 * and for connectivity changes. Each broadcast it hears is passed to the onBroadcastReceived hook,
 * which subclasses override. Outgoing broadcasts go through the application instance, stamped with
 * this package name under KEY_WORD_APP. onCreate sets the context, fills the filter and registers
 * the receiver, and onDestroy unregisters it, so those two steps must stay paired.
 */
package com.rallefen.framework.map;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.rallefen.framework.app.PDWApplicationBase;
import com.rallefen.pmh.R;

import java.io.Serializable;

import unnamed.LogUtil;
import unnamed.StringUtils;

/**
 * FrameworkMapActivity类
 */
public abstract class FrameworkMapActivity extends Activity {

    /**
     * 上下文对象
     */
    private Context activityContext;
    /**
     * 接收广播信息
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Serializable data = intent.getSerializableExtra("data");
            String appIndentify = intent.getStringExtra("KEY_WORD_APP");
            // activityContext is assigned in onCreate before the receiver is registered, so it is
            // set whenever this runs.
            LogUtil.logDebug("FrameworkMapActivity", "onReceive action: " + intent.getAction()+" appIndentify: "+appIndentify+" packageName: "+activityContext.getPackageName() );
            // Only this app's own stamped TestCustomBroadCast is rewritten. For example, a
            // TestCustomBroadCast with extra action=X and this package as KEY_WORD_APP reaches the
            // hook as X. Any other broadcast, such as a connectivity change, keeps its action.
            if (!StringUtils.isEmpty(appIndentify) && context.getPackageName().equals(appIndentify)) {
                if (action.equals("TestCustomBroadCast")) {
                    action = intent.getStringExtra("action");
                }
            }
            onBroadcastReceived(action,data);
        }
    };
    /**
     * FrameworkBaseActivity的 PDW IntentFilter
     */
    private IntentFilter filter = new IntentFilter();
    /**
     * Desc:接收广播
     * 
     * @param action
     * @param data
     */
    protected void onBroadcastReceived(String action,Object data){
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        
        setContentView(R.layout.main);
        
        activityContext = this;
        filter.addAction("TestCustomBroadCast");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // From API 33 the receiver is registered as not exported, so other apps cannot send to it,
        // while system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, this.filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, this.filter);
        }
    }

    /**
     * <PRE>
     * Desc: onPause
     * </PRE>
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * <PRE>
     * Desc: onResume
     * </PRE>
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * <PRE>
     * Desc: onSaveInstanceState
     * </PRE>
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * <PRE>
     * Desc: onDestroy
     * </PRE>
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.receiver);
    }
    
    @Override
    public void sendBroadcast(Intent intent) {
        if(null!=intent){
            // This relies on onCreate having set activityContext. A null intent is dropped without
            // sending.
            intent.putExtra("KEY_WORD_APP", activityContext.getPackageName());
            PDWApplicationBase.instance.sendBroadcast(intent);
        }
    }

}
