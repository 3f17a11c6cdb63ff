/*
 * Capacitor host activity; registers ZenrivanMobilePlugin before super.onCreate so the bridge
 * loads it.
 */
package com.zenrivan.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(ZenrivanMobilePlugin.class);
        super.onCreate(savedInstanceState);
    }
}
