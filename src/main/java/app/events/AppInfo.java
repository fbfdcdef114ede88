/*
 * Lookup of an app's package id, known keys and localized text by key.
 */
package app.events;

import java.util.Set;

public interface AppInfo {
    Set<String> getKnownKeys();

    String getPackageId();

    String getLocalized(String key);
}
