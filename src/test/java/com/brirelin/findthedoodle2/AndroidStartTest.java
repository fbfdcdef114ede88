package com.brirelin.findthedoodle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import storage.AndroidStorage;

/** The application's own onCreate wires the game application and its services. */
@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {

	@Test
	public void onCreateWiresTheGameApplication() {
		DoodleFind2AndroidApplication app = AndroidTestSupport.app();
		assertSame(app, DoodleFind2AndroidApplication.getInstance());
		DoodleFind2GameApplication game = app.getGameApplication();
		assertEquals("com.brirelin.findthedoodle2", game.getPackageId());
		assertTrue(game.getRegistry() instanceof AndroidStorage);
		assertNotNull(game.getPrefsProvider());
	}

	@Test
	public void textsComeFromTheAppDataAndResources() {
		DoodleFind2AndroidApplication app = AndroidTestSupport.app();
		assertEquals("Yes", app.getGameApplication().getText("yes"));
		// A key missing from the texts falls back to the string resources, then to the marker.
		assertEquals("Find the Doodle 2", app.getGameApplication().getPackageValue("app_name"));
		assertEquals("!missed_text!", app.getGameApplication().getText("no_such_text_key"));
	}
}
