/*
 * Shows a rate-us dialog, paired with tell-friends dialog data, after a random delay. The
 * constructor schedules a countdown but leaves the prompter disabled, so enable must be called
 * before tick or tryShow does anything. tick counts down one per call and shows the prompt at
 * zero, while tryShow shows it at once. Showing marks the prompt as shown and disables the
 * prompter, so it appears at most once per schedule.
 */
package app.game;

import framework.BaseScreen;
import com.brirelin.findthedoodle2.GameScreen;
import java.util.Random;

public class RatePrompter {
    private Random random;
    private GameScreen host;
    private float minSeconds, maxSeconds;
    private int countdown;
    private boolean shown, enabled, tellFriends;

    public RatePrompter(GameScreen host, float min, float max, boolean tellFriends) {
        this.host = host;
        minSeconds = min;
        maxSeconds = max;
        this.tellFriends = tellFriends;
        random = new Random(System.currentTimeMillis());
        schedule(min, max);
    }

    private void showPrompt() {
        // Disabling first keeps later tick or tryShow calls from showing the prompt again.
        disable();

        BaseScreen.RateDialogData rd;
        rd = new BaseScreen.RateDialogData(host.getGame().getText("rate_us"), host.getGame().getText("if_you_like_this_game_rate_us"), host.getGame().getText("rate"), host.getGame().getText("later"));

        BaseScreen.TellFriendsDialogData ttfd = new BaseScreen.TellFriendsDialogData(
                host.getGame().getText("tell_your_friends_title"),
                host.getGame().getText("tell_your_friends_dialog_body"),
                host.getGame().getText("tell"),
                host.getGame().getText("later"),
                host.getGame().getText("tell_your_friends_title"),
                host.getServices().format("gs_share_play_game_w_link", host.getServices().getLinks().getAppLink()));
        shown = true;
        // When the host restricts dialogs, the restricted variant is shown instead; it takes no
        // tellFriends flag.
        if (isAvailable())
            host.showRateDialogs(false, rd, ttfd, host, tellFriends);
        else
            host.showRestrictedRateDialogs(false, rd, ttfd, host);
    }


    private void schedule(float min, float max) {
        enabled = false;
        shown = false;
        // Picks a delay in seconds between min and max and converts it at 60 ticks per second: min
        // 2, max 4 and nextFloat 0.5 give 3 s, or 180 ticks. The clamp to at least 1 keeps tick
        // able to reach zero.
        countdown = (int) ((min + random.nextFloat() * (max - min)) * 60f);
        if (countdown <= 0) countdown = 1;
    }

    public void tryShow() {
        if (!enabled) return;
        if (!shown)
            showPrompt();
    }

    public void tick() {
        if (!enabled) return;
        if (!shown) {
            // Once countdown hits 0 it stays there, so tick cannot trigger the prompt a second
            // time.
            if (countdown > 0) {
                countdown--;
                if (countdown == 0)
                    showPrompt();
            }
        }
    }

    private boolean isAvailable() {
        return !host.isDialogRestricted();
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }
}
