/*
 * Builds the consent request through the application's create() and checks it against the game
 * application's config: the publisher ids and privacy URL must be carried over as they are.
 * Switching the game to premium with setPremiumForTest makes create() return null.
 */
package com.brirelin.findthedoodle2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import consent.ConsentPermissionRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The consent request comes from the config's ids, and none when ad-free. */
@RunWith(RobolectricTestRunner.class)
public class ConsentRequestTest {

	private DoodleFind2AndroidApplication app;

	@Before
	public void setUp() {
		app = AndroidTestSupport.started();
	}

	@Test
	public void requestIsBuiltFromTheConfigIds() {
		// create() returns a more general type, hence the cast to read the ids and URL.
		ConsentPermissionRequest request = (ConsentPermissionRequest) app.create();
		assertArrayEquals(app.getGameApplication().getAmPubIds2().toArray(new String[0]), request.getPublisherIds());
		assertEquals(app.getGameApplication().getPrivacyUrl2(), request.getPrivacyUrl());
	}

	@Test
	public void noRequestWhenAdFree() {
		app.getGameApplication().setPremiumForTest(true);
		assertNull(app.create());
	}
}
