package appinfo;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import app.events.AppInfo;

/**
 * Package facts from the Android context: the package name and string resources looked up by name.
 * No package is known in advance, so the allowed-packages set is empty.
 */
public class AndroidAppInfo implements AppInfo {

	private final Context context;

	public AndroidAppInfo(Context context) {
		this.context = context;
	}

	@Override
	public String getPackageId() {
		return context.getPackageName();
	}

	@Override
	public String getLocalized(String key) {
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}

	@Override
	public Set<String> getKnownKeys() {
		return Collections.emptySet();
	}
}
