package app.events;

/**
 * Modal yes/no dialogs. The callbacks run on the game thread; a null callback only closes the
 * dialog.
 */
public interface Dialogs {
	void showConfirm(String title, String message, Runnable onYes, Runnable onNo, String yesLabel, String noLabel);
}
