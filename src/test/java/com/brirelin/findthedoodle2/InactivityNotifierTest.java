/*
 * Drives the inactivity reminders through the application's foreground hook, the boot handler
 * receiver and handleIntent, and reads the results from Robolectric's shadow alarm and
 * notification managers. Coming to the foreground arms an alarm after the first delay. Firing it
 * posts one notification and re-arms after the repeat delay until the maximum count is reached. A
 * boot re-arms the stored trigger time. The expected values come from AndroidSettings, whose
 * delays are multiplied by 1000 to compare with alarm times in milliseconds.
 */
package com.brirelin.findthedoodle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.somecompany.android.impl.update.AUpdateBootHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Inactivity reminders through the application's handlers. */
@RunWith(RobolectricTestRunner.class)
public class InactivityNotifierTest {

	private DoodleFind2AndroidApplication app;
	/**
	 * Source of the expected delays, maximum count and channel id.
	 */
	private AndroidSettings settings;
	private AlarmManager alarms;
	private ShadowAlarmManager shadowAlarms;
	private NotificationManager notifications;
	private ShadowNotificationManager shadowNotifications;

	@Before
	public void setUp() {
		app = AndroidTestSupport.app();
		settings = new AndroidSettings();
		alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowAlarms = shadowOf(alarms);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowNotifications = shadowOf(notifications);
	}

	/** Fires the pending alarm through the boot handler receiver, as the system would. */
	private void fireAlarm() {
		// Unlike peek, getNextScheduledAlarm removes the alarm from the shadow's list, so each
		// fire uses one up.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
		assertNotNull("an alarm is armed", alarm);
		// The alarm's PendingIntent must target the boot handler; the test then delivers that
		// intent itself.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AUpdateBootHandler.class.getName(), intent.getComponent().getClassName());
		new AUpdateBootHandler().onReceive(app, intent);
	}

	@Test
	public void returningSchedulesAfterFirstDelay() {
		long before = System.currentTimeMillis();
		app.onAppForeground(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		long delay = settings.getInactivityFirstDelay() * 1000L;
		// The alarm was set between these two clock reads, so its trigger lies between before plus
		// delay and now plus delay.
		assertTrue(alarm.triggerAtTime >= before + delay);
		assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + delay);
		assertEquals(0, shadowNotifications.size());
	}

	@Test
	public void alarmPostsTheNotification() {
		app.onAppForeground(app);
		long before = System.currentTimeMillis();
		fireAlarm();
		assertEquals(1, shadowNotifications.size());
		Notification n = shadowNotifications.getAllNotifications().get(0);
		assertEquals(settings.getInactivityChannelId(), n.getChannelId());
		assertEquals(app.getString(R.string.inact_ntcf_title), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.inact_ntcf_body), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_stat_name, n.getSmallIcon().getResId());
		// Tapping the notification opens MainActivity.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		NotificationChannel channel = notifications.getNotificationChannel(settings.getInactivityChannelId());
		assertEquals(app.getString(R.string.inact_ntfc_channel_name), channel.getName().toString());
		assertEquals(app.getString(R.string.inact_ntfc_channel_desc), channel.getDescription());
		// Re-armed for the next reminder after the repeat delay.
		ShadowAlarmManager.ScheduledAlarm next = shadowAlarms.peekNextScheduledAlarm();
		assertNotNull(next);
		assertTrue(next.triggerAtTime >= before + settings.getInactivityRepeatDelay() * 1000L);
	}

	@Test
	public void bootReArmsTheStoredAlarm() {
		app.onAppForeground(app);
		ShadowAlarmManager.ScheduledAlarm armed = shadowAlarms.getNextScheduledAlarm();
		assertNotNull(armed);
		// Cancelled, so only the boot handler can arm it again.
		alarms.cancel(armed.operation);
		assertNull(shadowAlarms.peekNextScheduledAlarm());
		new AUpdateBootHandler().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm rearmed = shadowAlarms.peekNextScheduledAlarm();
		assertNotNull(rearmed);
		// The same trigger time as before: the boot path reuses the stored time instead of
		// computing a new one.
		assertEquals(armed.triggerAtTime, rearmed.triggerAtTime);
	}

	@Test
	public void stopsAfterMaxCountAndReturningResetsTheCount() {
		app.onAppForeground(app);
		int max = settings.getInactivityMaxCount();
		for (int i = 0; i < max; i++) {
			// Cleared each round, so the size counts only the notification of this round.
			notifications.cancelAll();
			fireAlarm();
			assertEquals(1, shadowNotifications.size());
		}
		// After the maximum number of reminders nothing is re-armed.
		assertNull(shadowAlarms.peekNextScheduledAlarm());
		notifications.cancelAll();
		// An alarm intent past the limit posts nothing.
		app.handleIntent(app, new Intent(inactivity.InactivityNotifier.ACTION_ALARM));
		assertEquals(0, shadowNotifications.size());
		long before = System.currentTimeMillis();
		// Returning to the app starts the count again with a fresh first-delay alarm.
		app.onAppForeground(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertTrue(alarm.triggerAtTime >= before + settings.getInactivityFirstDelay() * 1000L);
		notifications.cancelAll();
		fireAlarm();
		assertEquals(1, shadowNotifications.size());
	}
}
