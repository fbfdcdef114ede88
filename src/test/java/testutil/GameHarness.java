package testutil;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.brirelin.findthedoodle2.DesktopLauncher;
import com.brirelin.findthedoodle2.GameScreen;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.framework.ScreenTransitions;
import app.screens.SplashScreen;
import config.ConfirmDialogs;
import framework.BaseScreen;
import layout.UiButton;
import layout.UiGroup;
import server.StubServer;

/**
 * Runs the real game from the desktop launcher in one LWJGL3 window (under Xvfb in CI) for every
 * test in the JVM, and lets a test act on the GL thread. Preferences go to a fresh folder per run.
 */
public final class GameHarness {
	private static GameScreen game;
	/** The URLs the game asked the system to open, oldest first. */
	private static final List<String> openedUris = new CopyOnWriteArrayList<>();

	private GameHarness() {
	}

	/**
	 * The running game, started on first use; returns once the splash has given way to the main
	 * menu (on a first start the welcome dialog stands over it).
	 */
	public static synchronized GameScreen game() {
		if (game == null) {
			final GameScreen created = DesktopLauncher.createGame(DesktopLauncher.WINDOW_WIDTH);
			final Lwjgl3ApplicationConfiguration config = DesktopLauncher.createConfig();
			config.useVsync(false);
			config.setPreferencesConfig(new File("target/test-prefs-" + System.nanoTime()).getAbsolutePath(), Files.FileType.Absolute);
			Thread loop = new Thread(() -> new Lwjgl3Application(created, config), "gdx-loop");
			loop.setDaemon(true);
			loop.start();
			game = created;
			waitFor(() -> Gdx.app != null && created.getScreenManager() != null, 20000);
			// The system is asked to open nothing: each URL the game hands to Gdx.net.openURI is recorded instead.
			final Net net = Gdx.net;
			Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] { Net.class },
					(proxy, method, args) -> method.getName().equals("openURI") ? openedUris.add((String) args[0]) : method.invoke(net, args));
			waitFor(() -> top() != null && !(top() instanceof SplashScreen), 30000);
		}
		return game;
	}

	/** Runs the task on the GL thread and returns its result; errors are rethrown here. */
	public static <T> T onGl(final Callable<T> task) {
		final Object[] result = new Object[1];
		final Throwable[] error = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				result[0] = task.call();
			} catch (Throwable t) {
				error[0] = t;
			} finally {
				done.countDown();
			}
		});
		try {
			if (!done.await(20, TimeUnit.SECONDS))
				throw new AssertionError("GL thread did not run the task");
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (error[0] instanceof RuntimeException)
			throw (RuntimeException) error[0];
		if (error[0] instanceof Error)
			throw (Error) error[0];
		if (error[0] != null)
			throw new RuntimeException(error[0]);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	public static void run(final Runnable task) {
		onGl(() -> {
			task.run();
			return null;
		});
	}

	/** Waits until the condition, checked on the GL thread, holds; fails after the timeout. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			if (Gdx.app != null && onGl(condition::getAsBoolean))
				return;
			sleep(50);
		}
		throw new AssertionError("condition not met in " + timeoutMs + " ms");
	}

	/** Lets the game run for about the given time. */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The last URL the game asked the system to open. */
	public static String lastOpenedUri() {
		return openedUris.get(openedUris.size() - 1);
	}

	/** The screen on top of the stack (read on the GL thread). */
	public static BaseScreen<?> top() {
		ScreenTransitions.ScreenEntry entry = game.getScreenManager().getTopEntry();
		return entry == null ? null : entry.screen;
	}

	public static BaseScreen<?> topOnGl() {
		return onGl(GameHarness::top);
	}

	/** Replaces the whole stack with the screen made on the GL thread, as the game's own switches do. */
	public static <S extends BaseScreen<?>> S show(final Callable<S> screen) {
		return onGl(() -> {
			S s = screen.call();
			game.getScreenManager().change(s, ScreenTransitions.TransitionMode.REGULAR, ScreenTransitions.TransitionDirection.SNAP);
			return s;
		});
	}

	/** Taps the element's centre through the game's input processor, as a finger would. */
	public static void tap(final UiButton button) {
		tap(button.getActor());
	}

	public static void tap(final Actor actor) {
		run(() -> {
			Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			actor.getStage().stageToScreenCoordinates(p);
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) p.x, (int) p.y, 0, 0);
			input.touchUp((int) p.x, (int) p.y, 0, 0);
		});
	}

	/** Taps a window point (pixels, y down) through the game's input processor. */
	public static void tapScreen(final int x, final int y) {
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown(x, y, 0, 0);
			input.touchUp(x, y, 0, 0);
		});
	}

	/** Presses and releases a key through the game's input processor. */
	public static void key(final int keycode) {
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			input.keyDown(keycode);
			input.keyUp(keycode);
		});
	}

	/**
	 * The button with the given text on the newest confirm dialog (config.ConfirmDialogs), read on
	 * the GL thread; null when none is open.
	 */
	public static TextButton dialogButton(final String text) {
		return onGl(() -> {
			Field f = ConfirmDialogs.class.getDeclaredField("stage");
			f.setAccessible(true);
			Stage stage = (Stage) f.get(game.getConfirmDialogs());
			if (stage == null || !game.getConfirmDialogs().isShowing()) return null;
			Array<Actor> all = new Array<>(stage.getActors());
			all.reverse(); // newest first: a dialog just answered may still be fading out
			for (int i = 0; i < all.size; i++) {
				Actor a = all.get(i);
				if (a instanceof TextButton && text.equals(((TextButton) a).getText().toString()))
					return (TextButton) a;
				if (a instanceof Group)
					all.addAll(((Group) a).getChildren());
			}
			return null;
		});
	}

	/** The screen's layout root (BaseScreen.layout), for finding its buttons and labels by name. */
	public static UiGroup layout(final BaseScreen<?> screen) {
		try {
			Field f = BaseScreen.class.getDeclaredField("layout");
			f.setAccessible(true);
			return (UiGroup) f.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Answers no (Escape) to any confirm dialog an earlier test left open, so taps reach the screens. */
	public static void closeDialogs() {
		for (int i = 0; i < 10 && onGl(() -> game.getConfirmDialogs().isShowing()); i++) {
			key(Input.Keys.ESCAPE);
			sleep(50);
		}
	}

	private static String oldServerPort;

	/** Starts the server stand-in on a free loopback port and points the game's servers at it. */
	public static StubServer startServer() throws IOException {
		game();
		StubServer stub = new StubServer();
		oldServerPort = System.getProperty("doodle.server.port");
		System.setProperty("doodle.server.port", "" + stub.start(0));
		return stub;
	}

	/** Stops the server stand-in and gives the game's servers their port setting back. */
	public static void stopServer(StubServer stub) {
		stub.stop();
		if (oldServerPort == null)
			System.clearProperty("doodle.server.port");
		else
			System.setProperty("doodle.server.port", oldServerPort);
	}

	/**
	 * Runs the steps with Gdx.app's exit() counted instead of done (the game is shared by every
	 * test), and returns how often it was called.
	 */
	public static int countExits(Runnable steps) {
		final Application real = onGl(() -> Gdx.app);
		final AtomicInteger exits = new AtomicInteger();
		final Application counting = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] { Application.class }, (proxy, method, args) -> {
					if (method.getName().equals("exit")) {
						exits.incrementAndGet();
						return null;
					}
					try {
						return method.invoke(real, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		run(() -> Gdx.app = counting);
		try {
			steps.run();
		} finally {
			run(() -> Gdx.app = real);
		}
		return exits.get();
	}
}
