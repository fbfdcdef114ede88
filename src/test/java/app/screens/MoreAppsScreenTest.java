/*
 * Checks the more-apps overlay and getCoinsForApps against a server that GameHarness starts once
 * for the whole class, reaching it on the port given in the doodle.server.port system property.
 * Before any test runs, the ad registry is refreshed and the coins-for-apps block must be loaded,
 * so both tests read the same config. The first test swaps in a ServerRewardManager aimed at the
 * loopback reward endpoint and restores the previous manager in finally. The second test calls
 * getCoinsForApps directly, with no screen involved.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.ScreenUtils;
import com.brirelin.findthedoodle2.DoodleFind2GameApplication;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameScreen;
import com.somecompany.common.coins.CoinsOffer;
import com.somecompany.common.coins.RewardManager;
import com.somecompany.common.coins.ServerRewardManager;
import com.somecompany.common.storage.ServerInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.framework.ScreenTransitions.TransitionMode;
import app.localization.Language;
import server.StubServer;
import servers.ServerSelector;
import testutil.GameHarness;

/**
 * The more-apps overlay over the ad config of the server stand-in (on a free loopback port):
 * rows and icons drawn, Back, a tap's reward request and store page, its reward confirmed by the program and
 * granted and saved once; the location filters and the allowed-package filter of getCoinsForApps.
 */
public class MoreAppsScreenTest {
	private static StubServer server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameHarness.startServer();
		// Integer.getInteger returns null when the property is unset, and unboxing that null into
		// the int field would throw. GameHarness.startServer is relied on to set it.
		port = Integer.getInteger("doodle.server.port");
		DoodleFind2GameApplication services = GameHarness.game().getServices();
		GameHarness.run(() -> services.getAdRegistry().refresh(services.getWebClient(), null));
		// The test polls for up to 10000 ms until the coins-for-apps block is present in the ad
		// config.
		GameHarness.waitFor(() -> services.getAdRegistry().getAdConfig().getAdBlock(app.core.AdConstants.BlockKey.COINS_FOR_APPS_LIST) != null, 10000);
	}

	@AfterClass
	public static void stopServer() {
		GameHarness.stopServer(server);
	}

	private static List<Group> rows(MoreAppsScreen screen) {
		List<Group> rows = new ArrayList<>();
		// Walks root groups, then their ScrollPanes, then each pane's content group, keeping only
		// the children that hold a promo_item_name_txt label.
		for (Actor a : screen.getStage().getRoot().getChildren())
			if (a instanceof Group)
				for (Actor c : ((Group) a).getChildren())
					if (c instanceof ScrollPane)
						for (Actor r : ((Group) ((ScrollPane) c).getActor()).getChildren())
							if (r instanceof Group && ((Group) r).findActor("promo_item_name_txt") != null)
								rows.add((Group) r);
		return rows;
	}

	private static MoreAppsScreen showMoreApps(GameScreen game) {
		return GameHarness.onGl(() -> {
			MoreAppsScreen s = new MoreAppsScreen(game);
			// The screen is shown as an overlay, so the previous screen stays underneath and the
			// Back tap later returns to it.
			game.getScreenManager().showOverlay(s, TransitionMode.OVERLAY, false);
			return s;
		});
	}

	private static String text(Group row, String name) {
		return ((Label) row.findActor(name)).getText().toString();
	}

	@Test
	public void listsTheServerAppsAndATapRequestsTheRewardWhichIsGrantedOnceConfirmed() {
		GameScreen game = GameHarness.game();
		DoodleFind2GameApplication services = game.getServices();
		RewardManager old = GameHarness.onGl(game::getRewardManager);
		ServerRewardManager rewards = new ServerRewardManager(services.getWebClient(),
				new ServerSelector<>(() -> List.of(new ServerInfo("127.0.0.1", port, "/reward", "reward"))));
		try {
			GameHarness.run(() -> game.setRewardManager(rewards));
			MoreAppsScreen screen = showMoreApps(game);
			List<Group> rows = GameHarness.onGl(() -> rows(screen));
			// getCoinsForApps with no filters lists three offers in the other test, while the
			// overlay is expected to show two rows.
			assertEquals(2, rows.size());
			// the list area runs down from the upper-left point to the lower-right one
			ScrollPane scroll = GameHarness.onGl(() -> (ScrollPane) rows.get(0).getParent().getParent());
			assertEquals(250f, scroll.getY(), 0f);
			assertEquals(1400f, scroll.getHeight(), 0f);
			assertEquals("Alpha Puzzle", GameHarness.onGl(() -> text(rows.get(0), "promo_item_name_txt")));
			assertEquals("Icon borrowed from its dialog", GameHarness.onGl(() -> text(rows.get(1), "promo_item_desc_txt")));
			// Icons arrive over the network, so the test waits until the first child image in
			// every row's icon group has a drawable.
			GameHarness.waitFor(() -> rows.stream().allMatch(r -> ((Image) ((Group) r.findActor("icon")).getChild(0)).getDrawable() != null), 10000);
			assertTrue(server.getRequests().contains("/ad/resource/com.brirelin.findthedoodle2?resId=stub_icon_b.png"));
			// the frame shows Alpha's icon (red), not something drawn over the list
			byte[] px = GameHarness.onGl(() -> {
				Actor icon = rows.get(0).findActor("icon");
				// The icon's centre is mapped from local to stage to screen coordinates, and
				// render draws a fresh frame before the pixel is read.
				Vector2 p = screen.getStage().stageToScreenCoordinates(icon.localToStageCoordinates(new Vector2(icon.getWidth() / 2, icon.getHeight() / 2)));
				game.render();
				// Screen coordinates run y-down while the framebuffer read runs y-up, hence the
				// flip against the back-buffer height minus one.
				return ScreenUtils.getFrameBufferPixels((int) p.x, Gdx.graphics.getBackBufferHeight() - 1 - (int) p.y, 1, 1, false);
			});
			// Bytes come back as RGBA and are signed, so masking with 255 gives 0 to 255 before
			// comparing red above 150 and green below 100.
			assertTrue(java.util.Arrays.toString(px), (px[0] & 255) > 150 && (px[1] & 255) < 100);

			GameHarness.tap(rows.get(0));
			// The tap must send a reward request for 40 coins for alpha and open its store page.
			GameHarness.waitFor(() -> server.getRequests().contains("/reward/request?pkg=com.example.alpha&coins=40&source=2"), 10000);
			assertTrue(GameHarness.lastOpenedUri().endsWith("alpha.store"));
			// The row stays in the list after the tap.
			assertEquals(2, GameHarness.onGl(() -> rows(screen)).size());
			// The balance before the grant, used as the baseline for the 40 coins.
			int coins = GameHarness.onGl(() -> GameAssets.commonStorage.getSto().getCoins());
			// the tap's refreshRewards has the services confirm the waiting reward; the menu shown again grants it
			GameHarness.waitFor(() -> rewards.getData().getDue().containsKey("com.example.alpha"), 10000);
			assertTrue(server.getRequests().contains("/reward/confirm?adId=&pkg=com.example.alpha"));
			GameHarness.tap(GameHarness.onGl(() -> screen.getStage().getRoot().findActor("bttn_back")));
			GameHarness.waitFor(() -> GameHarness.top() != screen, 5000);
			GameHarness.show(() -> new MainMenuScreen(game));
			// The grant lands exactly once, as the baseline plus 40, and the saved JSON in
			// preferences holds the same total.
			assertEquals(coins + 40, (int) GameHarness.onGl(() -> GameAssets.commonStorage.getSto().getCoins()));
			assertTrue(GameHarness.onGl(() -> services.getPrefsStorage().getPrefs()
					.getString(GameAssets.commonStorage.getSto().getItemName(), "")).contains("\"coins\":" + (coins + 40)));
			// Granting the reward removes alpha from the due map.
			assertFalse(rewards.getData().getDue().containsKey("com.example.alpha"));

			// the server rewards a package once: a second tap and two more menu shows grant nothing more
			MoreAppsScreen again = showMoreApps(game);
			GameHarness.tap(GameHarness.onGl(() -> rows(again).get(0)));
			for (long n = 2; n <= 3; n++) { // the tap's confirm, then the menu's: each answered empty, then the menu shown
				// The loop value is copied into an effectively final local for the lambda. Confirm
				// count 1 came from the first tap, so counts 2 and 3 belong to the second tap and
				// to the menu.
				long confirms = n;
				GameHarness.waitFor(() -> server.getRequests().stream().filter(r -> r.startsWith("/reward/confirm?")).count() >= confirms, 10000);
				// The pause gives the empty answer time to be handled before the menu is shown, so
				// the coin check does not run too early.
				GameHarness.sleep(500);
				GameHarness.show(() -> new MainMenuScreen(game));
				assertEquals(coins + 40, (int) GameHarness.onGl(() -> GameAssets.commonStorage.getSto().getCoins()));
			}
			// After only empty confirms, alpha remains in the waiting map rather than the due map.
			assertTrue(rewards.getData().getWaiting().containsKey("com.example.alpha"));
		} finally {
			// The original reward manager is put back even if an assertion fails.
			GameHarness.run(() -> game.setRewardManager(old));
		}
	}

	@Test
	public void locationFiltersAndAllowedPackagesShapeTheList() {
		DoodleFind2GameApplication services = GameHarness.game().getServices();
		List<String> ids = new ArrayList<>();
		Language lang = GameHarness.onGl(() -> {
			// With all three flags false, the list comes back in server order, and each entry is
			// recorded as package, icon and coins.
			for (CoinsOffer o : services.getCoinsForApps(false, false, false))
				ids.add(o.getPackageId() + ":" + o.getIcon() + ":" + o.getCoins());
			return services.getTranslator().getCurrentLanguage();
		});
		assertEquals(List.of("com.example.alpha:stub_icon_a.png:40", "com.example.beta:stub_icon_a.png:30", "com.example.gamma:stub_icon_b.png:20"), ids);
		// The language is pinned to EN because the in and out filters checked below are keyed to
		// it.
		assertEquals(Language.EN, lang);
		CoinsOffer alpha = GameHarness.onGl(() -> services.getCoinsForApps(true, true, true).get(0));
		// The icon URL is built from the loopback host and port, the resource path carrying this
		// game's package, and the resId.
		assertEquals("http://127.0.0.1:" + port + "/ad/resource/com.brirelin.findthedoodle2?resId=stub_icon_a.png", alpha.getIconUrl());
		// "in" keeps alpha for en, "out" drops beta for en; an installed app is left out when asked
		GameHarness.run(() -> services.getAdRegistry().getPlatformUtils().setInstalled("com.example.gamma", true));
		try {
			// With all three flags on, only alpha remains.
			assertEquals(List.of("com.example.alpha"), GameHarness.onGl(() -> {
				List<String> kept = new ArrayList<>();
				for (CoinsOffer o : services.getCoinsForApps(true, true, true))
					kept.add(o.getPackageId());
				return kept;
			}));
		} finally {
			GameHarness.run(() -> services.getAdRegistry().getPlatformUtils().setInstalled("com.example.gamma", false));
		}
	}
}
