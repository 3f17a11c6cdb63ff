/*
 * Tests drive MainActivity through AppHost, which posts bridge messages the way the web layer does
 * and returns the last JavaScript sent back. Each test checks both that reply and the Android
 * state the plugin changed: permissions, audio, picture-in-picture and the foreground service.
 * Permission prompts are settled by the answer helper, which feeds a user's choice into
 * onRequestPermissionsResult. Robolectric only records started services, so the run helper takes
 * the recorded intent and passes it to a service built here by hand.
 */
package com.zenrivan.app;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.zenrivan.app.VoiceCallForegroundService.ACTION_START;
import static com.zenrivan.app.VoiceCallForegroundService.ACTION_STOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;

import com.getcapacitor.Bridge;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own freshly set-up
     * activity.
     */
    private final MainActivity activity = AppHost.start();
    private final NotificationManager notifications = activity.getSystemService(NotificationManager.class);
    /**
     * Built and created directly rather than started; run hands it the intents the plugin starts.
     */
    private final Service service = Robolectric.buildService(VoiceCallForegroundService.class).create().get();

    /** Also the start command (see README). */
    @Test
    public void startsTheBridgeWithThePluginAndShowsTheWebView() {
        Bridge bridge = activity.getBridge();
        Object plugin = bridge.getPlugin("ZenrivanMobile").getInstance();
        assertTrue(plugin instanceof ZenrivanMobilePlugin);
        assertTrue(bridge.getWebView().isShown());
        System.out.println("Bridge is up at " + bridge.getAppUrl() + " with plugin \"ZenrivanMobile\" registered as " + plugin);
    }

    @Test
    public void everyIdInRNamesItsResource() throws IllegalAccessException {
        Resources resources = activity.getResources();
        // Walks each nested R class, such as the id or string table, and checks every public int
        // constant in it.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
                // Resource entry names may hold dots that R fields write as underscores, so
                // "Theme.App" must match the field Theme_App.
                assertEquals(field.getName(), resources.getResourceEntryName(id).replace('.', '_'));
            }
        }
    }

    /** The user's answer to the permission request, given for each permission asked. */
    private String answer(int result, String... permissions) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Compared as sets, so the order in which the plugin lists the permissions does not
        // matter.
        assertEquals(Set.of(permissions), Set.of(request.requestedPermissions));
        if (result == PERMISSION_GRANTED) {
            // Only a grant changes the application's state, so later permission checks see it; a
            // denial leaves nothing granted.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        // Every permission asked gets the same result.
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
        // The plugin answers from the looper threads, so they must run before the reply can be
        // read.
        return AppHost.answer(activity);
    }

    @Test
    public void voiceCapturePermissionsPromptThenDeniedOrGrantedAtOnce() {
        // This first call only raises the prompt; its reply is settled by the answer call below.
        AppHost.call(activity, "requestVoiceCapturePermissions", "{}");
        assertTrue(answer(PERMISSION_DENIED, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS).contains("{\"microphone\":\"denied\"}"));

        // Kept so the last assertion can show the second call raised no new prompt.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Granted outside any prompt, so the next request should resolve at once from the current
        // state.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO, MODIFY_AUDIO_SETTINGS);
        assertTrue(AppHost.call(activity, "requestVoiceCapturePermissions", "{}").contains("{\"microphone\":\"granted\"}"));
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void cameraCapturePermissionsPromptThenGranted() {
        // While the prompt is open, no JavaScript is expected to have been sent back.
        assertNull(AppHost.call(activity, "requestCameraCapturePermissions", "{}"));
        assertTrue(answer(PERMISSION_GRANTED, CAMERA).contains("{\"camera\":\"granted\"}"));
    }

    @Test
    public void speakerphoneFollowsEnabledInCommunicationMode() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        AppHost.call(activity, "setSpeakerphoneEnabled", "{\"enabled\":true}");
        assertTrue(audio.isSpeakerphoneOn());
        // With enabled left out, the speaker is expected to turn off.
        assertTrue(AppHost.call(activity, "setSpeakerphoneEnabled", "{}").contains("\"success\":true"));
        assertFalse(audio.isSpeakerphoneOn());
        // Audio mode stays in communication after the speaker is switched off.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void pictureInPictureEntersAndExitsToTheBack() {
        // Leaving picture-in-picture when it was never entered still reports success and does not
        // move the task to the back.
        assertTrue(AppHost.call(activity, "exitNativePictureInPicture", "{}").contains("\"success\":true"));
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        assertTrue(AppHost.call(activity, "enterNativePictureInPicture", "{}").contains("{\"supported\":true}"));
        assertTrue(activity.isInPictureInPictureMode());
        AppHost.call(activity, "exitNativePictureInPicture", "{}");
        // Leaving picture-in-picture after entering it moves the task to the back.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void callKitIsUnsupportedAndRemotePushUnconfigured() {
        assertTrue(AppHost.call(activity, "startCallKitSession", "{}").contains("{\"supported\":false}"));
        assertTrue(AppHost.call(activity, "endCallKitSession", "{}").contains("\"endCallKitSession\",\"success\":true"));
        assertTrue(AppHost.call(activity, "isRemotePushConfigured", "{}").contains("{\"configured\":false}"));
    }

    /** Calls the plugin and hands the service the intent it started, as Android does. */
    private int run(String method, String action) {
        assertTrue(AppHost.call(activity, method, "{}").contains("\"success\":true"));
        // Takes the service intent the plugin started, so each call to run consumes exactly one.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(action, intent.getAction());
        // Flags 0 and start id 1 stand for a first, normal delivery.
        return service.onStartCommand(intent, 0, 1);
    }

    @Test
    public void startGoesForegroundWithOneOngoingCallNotification() {
        assertEquals(Service.START_STICKY, run("startVoiceForegroundService", ACTION_START));
        // A second start with id 2 must not add a notification, so exactly one remains active
        // below.
        service.onStartCommand(new Intent(ACTION_START), 0, 2);

        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("toju-voice-call").getImportance());
        assertEquals(1, notifications.getActiveNotifications().length);
        assertEquals(4101, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Toju call in progress", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.CATEGORY_CALL, notification.category);
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & Notification.FLAG_ONGOING_EVENT);
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void stopOrStickyRestartLeavesTheForeground() {
        run("startVoiceForegroundService", ACTION_START);
        // Stopping removes the notification and stops the service without asking for a restart.
        assertEquals(Service.START_NOT_STICKY, run("stopVoiceForegroundService", ACTION_STOP));
        assertEquals(0, notifications.getActiveNotifications().length);
        assertTrue(shadowOf(service).isStoppedBySelf());

        Service restarted = Robolectric.buildService(VoiceCallForegroundService.class).create().get();
        // A null intent is what Android passes when it restarts a sticky service; the service is
        // expected to stop rather than go foreground again.
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
