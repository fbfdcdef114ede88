/*
 * Callback told when a dialog appears or is dismissed, as an enum value.
 */
package app.events;

public interface DialogListener {
    enum DialogEvent {
        DIALOG_APPEARED, DIALOG_DISMISSED
    }

    void onDialogEvent(DialogEvent event);

}
