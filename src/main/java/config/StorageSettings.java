package config;

/**
 * Name parts of the storage files.
 */
public interface StorageSettings {
	String getStoragePrefix();

	String getStorageSuffix();
}
