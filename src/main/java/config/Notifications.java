package config;

import app.events.MessageSink;
import app.framework.ToastMessage;
import framework.BaseScreen;

/**
 * The game's notifications: short messages shown as a toast above the screens, and the
 * notification-permission registration that the welcome dialog's Yes starts.
 */
public class Notifications implements MessageSink {
	private final BaseGameScreen<?, ?, ?> game;

	public Notifications(BaseGameScreen<?, ?, ?> game) {
		this.game = game;
	}

	/** Shows the text as a toast (on the GL thread); null is ignored. */
	@Override
	public void send(final String message) {
		if (message == null) return;
		game.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				game.getScreenManager().addOverlay(new ToastMessage<BaseGameScreen<?, ?, ?>>(game, "toast", message));
			}
		});
	}

	/**
	 * Registers for notifications (the caller has marked them allowed): shows the rationale and
	 * closes the dialog that asked (the welcome dialog).
	 */
	public void register(BaseScreen<?> dialog) {
		send(game.getText("gs_notifications_rationale_dialog_message_suffix"));
		game.getScreenManager().closeScreen(dialog, true);
	}
}
