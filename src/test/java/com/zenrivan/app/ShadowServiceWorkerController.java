/*
 * Replaces ServiceWorkerController.getInstance() for Robolectric with an instance whose settings
 * getter returns null and whose client setter ignores its argument, so code fetching the
 * controller gets an object instead of an exception.
 */
package com.zenrivan.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in: under Robolectric ServiceWorkerController.getInstance() throws. */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return new ServiceWorkerController() {
            @Override
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                return null;
            }

            @Override
            public void setServiceWorkerClient(ServiceWorkerClient client) {}
        };
    }
}
