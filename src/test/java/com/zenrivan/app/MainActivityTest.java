package com.zenrivan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.webkit.WebView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheBridgeWithThePluginAndShowsTheWebView() {
        MainActivity activity = AppHost.start();

        assertTrue(activity.getBridge().getPlugin("ZenrivanMobile").getInstance() instanceof ZenrivanMobilePlugin);
        WebView webView = activity.getBridge().getWebView();
        assertTrue(webView.isShown());
        assertEquals(webView, activity.findViewById(com.getcapacitor.android.R.id.webview));
    }

    @Test
    public void everyIdInRNamesItsResource() throws IllegalAccessException {
        Resources resources = AppHost.start().getResources();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
                assertEquals(field.getName(), resources.getResourceEntryName(id).replace('.', '_'));
            }
        }
    }
}
