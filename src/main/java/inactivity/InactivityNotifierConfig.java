package inactivity;

import android.content.Context;

/**
 * What the inactivity notifier needs: the channel, the texts, the icon, the activity to open and
 * the schedule (delays in seconds).
 */
public interface InactivityNotifierConfig {
	String getChannelId();

	boolean isEnabled();

	Context getContext();

	String getChannelDescription();

	Class getActivityClass();

	String getTitle();

	int getFirstDelay();

	int getRepeatDelay();

	int getMaxCount();

	int getSmallIconResId();

	String getBody();

	String getChannelName();
}
