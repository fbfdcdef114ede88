package com.brirelin.findthedoodle2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import consent.ConsentPermissionRequest;

import java.util.List;

import app.consent.ConsentForm;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, job 5: the consent request comes from the config's ids, and none when ad-free. */
@RunWith(RobolectricTestRunner.class)
public class ConsentRequestTest {

	private DoodleFind2AndroidApplication app;

	@Before
	public void setUp() {
		app = AndroidTestSupport.app();
		AndroidTestSupport.installGdx(app);
		app.getGameApplication().initialize();
	}

	@Test
	public void requestIsBuiltFromTheConfigIds() {
		ConsentForm<android.app.Activity> form = app.create();
		assertNotNull(form);
		assertTrue(form instanceof ConsentPermissionRequest);
		ConsentPermissionRequest request = (ConsentPermissionRequest) form;
		List<String> ids = app.getGameApplication().getAmPubIds2();
		assertArrayEquals(ids.toArray(new String[0]), request.getPublisherIds());
		assertEquals(app.getGameApplication().getPrivacyUrl2(), request.getPrivacyUrl());
		final boolean[] done = {false};
		request.request(() -> done[0] = true);
		assertTrue(done[0]);
	}

	@Test
	public void noRequestWhenAdFree() {
		app.getGameApplication().setPremiumForTest(true);
		assertNull(app.create());
	}
}
