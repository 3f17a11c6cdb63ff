/*
 * Exposes native call helpers to the web layer as the ZenrivanMobile Capacitor plugin: capture
 * permissions, speakerphone routing, the voice foreground service, picture-in-picture and a remote
 * push check. Each permission method first checks its alias and resolves at once when it is
 * already granted. Otherwise the system prompt runs, and the named callback resolves with the
 * final state, so each request answers once with an alias-to-state map. The foreground-service
 * methods only send START or STOP intents to VoiceCallForegroundService, and the CallKit methods
 * report no support on this platform.
 */
package com.zenrivan.app;

import android.Manifest;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Rational;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

/**
 * The microphone alias groups RECORD_AUDIO and MODIFY_AUDIO_SETTINGS, so one request and one state
 * cover both permissions.
 */
@CapacitorPlugin(
    name = "ZenrivanMobile",
    permissions = {
        @Permission(
            alias = ZenrivanMobilePlugin.MICROPHONE,
            strings = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
            }
        ),
        @Permission(
            alias = ZenrivanMobilePlugin.CAMERA,
            strings = { Manifest.permission.CAMERA }
        )
    }
)
public class ZenrivanMobilePlugin extends Plugin {
    static final String MICROPHONE = "microphone";
    static final String CAMERA = "camera";

    @PluginMethod
    public void requestVoiceCapturePermissions(PluginCall call) {
        if (getPermissionState(MICROPHONE) == PermissionState.GRANTED) {
            resolveCapturePermission(call, MICROPHONE);
            return;
        }

        // The callback is found by this string name, so renaming voiceCapturePermissionsCallback
        // without changing the string breaks the lookup.
        requestPermissionForAlias(MICROPHONE, call, "voiceCapturePermissionsCallback");
    }

    @PluginMethod
    public void requestCameraCapturePermissions(PluginCall call) {
        if (getPermissionState(CAMERA) == PermissionState.GRANTED) {
            resolveCapturePermission(call, CAMERA);
            return;
        }

        requestPermissionForAlias(CAMERA, call, "cameraCapturePermissionsCallback");
    }

    @PermissionCallback
    private void voiceCapturePermissionsCallback(PluginCall call) {
        resolveCapturePermission(call, MICROPHONE);
    }

    @PermissionCallback
    private void cameraCapturePermissionsCallback(PluginCall call) {
        resolveCapturePermission(call, CAMERA);
    }

    @PluginMethod
    public void setSpeakerphoneEnabled(PluginCall call) {
        // A missing enabled flag defaults to false, which turns the speakerphone off.
        Boolean enabled = call.getBoolean("enabled", false);
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            // Communication mode is set on every call, whether turning the speaker on or off,
            // before the speakerphone change.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(enabled);
        }

        call.resolve();
    }

    @PluginMethod
    public void startVoiceForegroundService(PluginCall call) {
        Context context = getContext();
        Intent intent = new Intent(context, VoiceCallForegroundService.class);
        intent.setAction(VoiceCallForegroundService.ACTION_START);

        // From O onward the service must be started with startForegroundService and then call
        // startForeground promptly, which its START branch does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

        call.resolve();
    }

    @PluginMethod
    public void stopVoiceForegroundService(PluginCall call) {
        Context context = getContext();
        Intent intent = new Intent(context, VoiceCallForegroundService.class);
        intent.setAction(VoiceCallForegroundService.ACTION_STOP);
        // Stopping goes through startService with the STOP action, so the service removes its own
        // notification and stops itself.
        context.startService(intent);
        call.resolve();
    }

    @PluginMethod
    public void enterNativePictureInPicture(PluginCall call) {
        Activity activity = getActivity();
        JSObject result = new JSObject();

        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            result.put("supported", false);
            call.resolve(result);
            return;
        }

        // A 16:9 ratio frames the window. The supported field reports whether the activity
        // actually entered picture-in-picture, not just whether the API level allows it.
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder()
            .setAspectRatio(new Rational(16, 9));
        boolean entered = activity.enterPictureInPictureMode(builder.build());
        result.put("supported", entered);
        call.resolve(result);
    }

    @PluginMethod
    public void startCallKitSession(PluginCall call) {
        JSObject result = new JSObject();
        result.put("supported", false);
        call.resolve(result);
    }

    @PluginMethod
    public void endCallKitSession(PluginCall call) {
        call.resolve();
    }

    @PluginMethod
    public void exitNativePictureInPicture(PluginCall call) {
        Activity activity = getActivity();

        // isInPictureInPictureMode needs N or later.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInPictureInPictureMode()) {
            // Outside picture-in-picture, or below N, nothing happens and the call still resolves.
            activity.moveTaskToBack(false);
        }

        call.resolve();
    }

    @PluginMethod
    public void isRemotePushConfigured(PluginCall call) {
        JSObject result = new JSObject();
        boolean configured = false;

        try {
            // Firebase is reached by reflection, so the plugin works without that library. A
            // missing class or an uninitialised default app throws, and configured stays false.
            Class<?> firebaseAppClass = Class.forName("com.google.firebase.FirebaseApp");
            Object app = firebaseAppClass.getMethod("getInstance").invoke(null);
            configured = app != null;
        } catch (Exception error) {
            // Firebase missing or not initialised: remote push stays unconfigured
            configured = false;
        }

        result.put("configured", configured);
        call.resolve(result);
    }

    private void resolveCapturePermission(PluginCall call, String alias) {
        JSObject result = new JSObject();
        // The result key is the alias itself, for example microphone, and its value is the
        // PermissionState's string form.
        result.put(alias, getPermissionState(alias).toString());
        call.resolve(result);
    }
}
