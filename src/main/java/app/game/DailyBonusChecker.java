/*
 * Decides whether the daily bonus can be claimed, using the games-completed count and the
 * last-claim timestamp read from shared storage; the owner screen is only stored.
 */
package app.game;

import com.brirelin.findthedoodle2.GameScreen;
import com.brirelin.findthedoodle2.GameAssets;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DailyBonusChecker {
    GameScreen owner;

    public DailyBonusChecker(GameScreen owner) {
        this.owner = owner;
    }

    /**
     * Returns false until at least one game is completed. A stored timestamp of 0 means the bonus
     * was never claimed, so it opens. Otherwise the current time must be later than the stored one
     * and fall on a different day of the year: claimed on day 40 and checked on day 41 gives true,
     * while a second check on day 40 gives false.
     */
    public boolean canClaim() {
        boolean ret = false;
        if (GameAssets.commonStorage.getSto().getGamesCompleted() == 0)
            return false;
        long last = GameAssets.commonStorage.getSto().getLastDailyBonus();
        Calendar now = new GregorianCalendar();

        if (last != 0) {
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(last);

            if (now.getTimeInMillis() > cal.getTimeInMillis()) {
                int day = now.get(Calendar.DAY_OF_YEAR);
                int cday = cal.get(Calendar.DAY_OF_YEAR);
                if (day != cday) {
                    ret = true;
                }
            }
        } else {
            ret = true;
        }
        return ret;
    }

}
