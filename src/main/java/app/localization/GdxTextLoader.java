/*
 * Turns a Language into an internal asset path and reads that JSON file into a key-to-text map,
 * giving an empty map rather than an error when the file is absent.
 */
package app.localization;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads data/texts/texts_&lt;code&gt;.json (one flat JSON object) through Gdx.files.internal; a
 * missing file gives an empty map.
 */
public class GdxTextLoader implements TextLoader {
	/**
	 * Example: RU gives data/texts/texts_ru.json.
	 */
	public static String getPath(Language language) {
		return "data/texts/texts_" + language.getCode() + ".json";
	}

	@Override
	public Map<String, String> load(Language language) {
		FileHandle file = Gdx.files.internal(getPath(language));
		if (!file.exists()) {
			return new HashMap<String, String>();
		}
		return parse(file.readString("UTF-8"));
	}

	public static Map<String, String> parse(String json) {
		// Gson returns null for an empty body, which the next line turns into an empty map;
		// malformed JSON throws instead.
		Map<String, String> map = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
		}.getType());
		return map == null ? new HashMap<String, String>() : map;
	}
}
