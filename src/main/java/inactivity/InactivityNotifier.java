/*
 * Keeps the stored alarm time in step with the AlarmManager: arm and cancel write it each time
 * they set or clear the alarm, so a reboot can restore the schedule. The alarm's PendingIntent
 * goes to AUpdateBootHandler with ACTION_ALARM, and onIntent handles that action as well as the
 * boot and package-replaced broadcasts.
 */
package inactivity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.somecompany.android.impl.update.AUpdateBootHandler;

import app.registry.Registry;
import notification.NotificationHandler;

/**
 * Reminds the player to come back. Coming to the foreground resets the count and arms an alarm at
 * now + first delay. When the alarm fires a notification is posted (while fewer than max count were
 * posted) and the alarm is re-armed at now + repeat delay. After a reboot the stored alarm time is
 * armed again. The count and the alarm time live in the key-value storage.
 */
public class InactivityNotifier implements NotificationHandler {

	public static final String ACTION_ALARM = "com.brirelin.findthedoodle2.action.INACTIVITY_ALARM";
	static final String KEY_COUNT = "inactivity_count";
	static final String KEY_NEXT = "inactivity_next_time";
	/**
	 * One fixed id, so each post replaces the previous reminder instead of stacking a new one.
	 */
	static final int NOTIFICATION_ID = 7001;

	private final InactivityNotifierConfig config;
	private final Registry storage;

	public InactivityNotifier(InactivityNotifierConfig config, Registry storage) {
		this.config = config;
		this.storage = storage;
	}

	@Override
	public void onInactivity() {
		// The count is reset even when disabled, and cancel also zeroes the stored time, so a
		// reboot will not re-arm a disabled notifier.
		storage.putInt(KEY_COUNT, 0);
		cancel();
		if (config.isEnabled()) {
			// Delays are seconds; 1000L keeps the product in long arithmetic, e.g. a first delay
			// of 86400 gives now + 86,400,000 ms.
			arm(System.currentTimeMillis() + config.getFirstDelay() * 1000L);
		}
	}

	@Override
	public void onIntent(Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action) || Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
			// 0 means no alarm is pending; cancel and onAlarm store 0 for that.
			long next = storage.getLong(KEY_NEXT, 0L);
			if (next > 0 && config.isEnabled()) {
				// A time that passed while the device was off is moved to now, so that alarm fires
				// at once.
				arm(Math.max(next, System.currentTimeMillis()));
			}
		} else if (ACTION_ALARM.equals(action)) {
			onAlarm();
		}
	}

	private void onAlarm() {
		if (!config.isEnabled()) {
			storage.putLong(KEY_NEXT, 0L);
			return;
		}
		long now = System.currentTimeMillis();
		int count = storage.getInt(KEY_COUNT, 0);
		// With max count 3, alarms post at counts 0, 1 and 2; after the third post count is 3, no
		// re-arm happens and the stored time becomes 0.
		if (count >= config.getMaxCount()) {
			storage.putLong(KEY_NEXT, 0L);
			return;
		}
		post();
		count++;
		storage.putInt(KEY_COUNT, count);
		if (count < config.getMaxCount()) {
			// The repeat is measured from when this alarm ran, not from its planned time.
			arm(now + config.getRepeatDelay() * 1000L);
		} else {
			storage.putLong(KEY_NEXT, 0L);
		}
	}

	private void post() {
		Context context = config.getContext();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(config.getChannelId(), config.getChannelName(),
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(config.getChannelDescription());
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, config.getChannelId());
		} else {
			builder = new Notification.Builder(context);
		}
		Intent open = new Intent(context, config.getActivityClass());
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent content = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(config.getSmallIconResId())
				.setContentTitle(config.getTitle())
				.setContentText(config.getBody())
				.setContentIntent(content)
				.setAutoCancel(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}

	private void arm(long triggerAt) {
		AlarmManager am = (AlarmManager) config.getContext().getSystemService(Context.ALARM_SERVICE);
		storage.putLong(KEY_NEXT, triggerAt);
		// Alarms do not survive a reboot, hence the stored time; RTC does not wake the device, so
		// a due alarm is delivered when it next wakes.
		am.set(AlarmManager.RTC, triggerAt, alarmIntent());
	}

	private void cancel() {
		AlarmManager am = (AlarmManager) config.getContext().getSystemService(Context.ALARM_SERVICE);
		storage.putLong(KEY_NEXT, 0L);
		am.cancel(alarmIntent());
	}

	private PendingIntent alarmIntent() {
		Context context = config.getContext();
		// arm and cancel build the same intent and request code, so cancel matches the armed
		// alarm.
		Intent intent = new Intent(context, AUpdateBootHandler.class).setAction(ACTION_ALARM);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
