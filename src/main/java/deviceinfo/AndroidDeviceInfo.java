package deviceinfo;

import android.content.Context;

import device.DeviceInfo;

/**
 * Android device information. The game only stores it.
 */
public class AndroidDeviceInfo implements DeviceInfo {

	public AndroidDeviceInfo(Context context) {
	}
}
