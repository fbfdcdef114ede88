package textloader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import app.localization.GdxTextLoader;
import app.localization.Language;
import app.localization.TextLoader;

/**
 * Loads the texts file of GdxTextLoader from the APK assets, or from the class path when the
 * assets lack it (a unit test); a missing file gives an empty map. Android needs no libGDX for it.
 */
public class AndroidTextLoader implements TextLoader {

	private final Context context;

	public AndroidTextLoader(Context context) {
		this.context = context;
	}

	@Override
	public Map<String, String> load(Language language) {
		String path = GdxTextLoader.getPath(language);
		InputStream in;
		try {
			in = context.getAssets().open(path);
		} catch (IOException e) {
			in = AndroidTextLoader.class.getClassLoader().getResourceAsStream(path);
		}
		if (in == null) {
			return new HashMap<>();
		}
		try (Scanner scanner = new Scanner(in, "UTF-8")) {
			return GdxTextLoader.parse(scanner.useDelimiter("\\A").next());
		}
	}
}
