package com.somecompany.android.impl.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import receiver.BootListener;

/**
 * Broadcast receiver declared in the manifest. It gets BOOT_COMPLETED, MY_PACKAGE_REPLACED and the
 * inactivity notifier's alarm and hands each intent to the registered listener. The application
 * registers itself in onCreate, which runs before any receiver of the process.
 */
public class AUpdateBootHandler extends BroadcastReceiver {

	private static volatile BootListener listener;

	public static void register(BootListener bootListener) {
		listener = bootListener;
	}

	public static BootListener getListener() {
		return listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		listener.handleIntent(context, intent);
	}
}
