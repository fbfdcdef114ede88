package deviceinfo;

import android.content.Context;

import device.DeviceInfo;

/**
 * Android device information. The game only stores it.
 */
public class AndroidDeviceInfo implements DeviceInfo {

	private final Context context;

	public AndroidDeviceInfo(Context context) {
		this.context = context;
	}
}
