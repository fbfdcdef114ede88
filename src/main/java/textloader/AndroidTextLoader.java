package textloader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.localization.Language;
import app.localization.TextLoader;

/**
 * Loads data/texts/texts_<code>.json (one flat JSON object, key -> text) from the APK assets. When
 * the assets lack the file (a unit test, a plain JVM) the same path is read from the class path.
 * A missing or broken file gives an empty map.
 */
public class AndroidTextLoader implements TextLoader {

	private final Context context;

	public AndroidTextLoader(Context context) {
		this.context = context;
	}

	static String path(String code) {
		return "data/texts/texts_" + code + ".json";
	}

	@Override
	public Map<String, String> load(Language language) {
		String path = path(language.getCode());
		InputStream in = null;
		try {
			try {
				in = context.getAssets().open(path);
			} catch (IOException e) {
				in = AndroidTextLoader.class.getClassLoader().getResourceAsStream(path);
			}
			if (in == null) {
				return new HashMap<>();
			}
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			Map<String, String> texts = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
			return texts != null ? texts : new HashMap<>();
		} catch (Exception e) {
			return new HashMap<>();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
