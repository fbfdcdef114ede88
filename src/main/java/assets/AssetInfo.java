package assets;

import com.badlogic.gdx.assets.AssetDescriptor;

/** An asset's file name and type, as the asset manager loads it. */
public class AssetInfo<T> extends AssetDescriptor<T> {

	public AssetInfo(String fileName, Class<T> type) {
		super(fileName, type);
	}
}
