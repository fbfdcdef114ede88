/*
 * Keeps the player's saved progress and preferences: per-level stars, coins and coins spent,
 * difficulty, help and sound flags, prompt counters, the last daily bonus and win/loss tallies.
 * initDefault sets every field and takes the starting coins from the values provider. Stars form a
 * list indexed by level that grows only at its end. That list can be cut back to return progress
 * to an earlier level.
 */
package com.brirelin.findthedoodle2.persistence;

import com.somecompany.common.storage.DefaultSTO;
import com.somecompany.common.storage.IStorageObject;
import com.brirelin.findthedoodle2.GameUiContract;

import java.util.ArrayList;
import java.util.List;

public class CommonSTO extends DefaultSTO<IStorageObject, ICommonStorageDefaultValuesProvider> {

    /**
     * The index is the level number, and an entry exists only for a recorded level; setStars
     * appends only at index size, so the list has no gaps.
     */
    private List<Integer> stars;

    /**
     * Holds the enum id; setDifficulty stores getId() and getDifficulty passes NORMAL as the
     * fallback to fromId.
     */
    private int difficulty;

    private boolean showMapHelp;

    private boolean showReplayMapHelp;

    private boolean soundOn;

    private int likeItRateItShownCount;

    private int tellShownCount;

    private int coins;

    private int coinsSpent;

    private long lastDailyBonus;

    private int gamesCompleted;

    private int gamesWon;

    private int gamesLost;

    /**
     * A negative diff lowers coins and adds its magnitude to coinsSpent, so -30 turns 100 coins
     * into 70 and raises coinsSpent by 30. A positive diff only adds coins.
     */
    public void changeCoins(int diff) {
        coins += diff;
        if (diff < 0)
            coinsSpent += Math.abs(diff);
    }

    @Override
    public boolean checkForUpgrade() {
        return false;
    }

    @SuppressWarnings("unused")
    public CommonSTO() {
    }

    public CommonSTO(String itemName, ICommonStorageDefaultValuesProvider valuesProvider) {
        super(itemName, valuesProvider);
    }

    public int getCoins() {
        return coins;
    }

    public int getCoinsSpent() {
        return coinsSpent;
    }

    public GameUiContract.Difficulty getDifficulty() {
        return GameUiContract.Difficulty.fromId(difficulty, GameUiContract.Difficulty.NORMAL);
    }

    public int getGamesCompleted() {
        return gamesCompleted;
    }

    public int getGamesLost() {
        return gamesLost;
    }

    public int getGamesWon() {
        return gamesWon;
    }

    public long getLastDailyBonus() {
        return lastDailyBonus;
    }

    public int getLikeItRateItShownCount() {
        return likeItRateItShownCount;
    }

    /**
     * Returns -1 for a level past the end of the list, which isLevelPassed treats as not passed. A
     * negative level passes the size check and makes get throw.
     */
    public int getStars(int level) {
        if (stars.size() > level)
            return stars.get(level);
        else
            return -1;
    }

    public List<Integer> getStars() {
        return stars;
    }

    public int getTellShownCount() {
        return tellShownCount;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isEdgeLevel(int level) {
        // True only for the last recorded index; with three entries that is level 2.
        return level == stars.size() - 1;
    }

    public boolean isLevelPassed(int level) {
        return getStars(level) > -1;
    }

    public boolean isShowMapHelp() {
        return showMapHelp;
    }

    public boolean isShowReplayMapHelp() {
        return showReplayMapHelp;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    @Override
    public void initDefault(ICommonStorageDefaultValuesProvider defaultValuesProvider) {
        soundOn = true;
        likeItRateItShownCount = 0;
        tellShownCount = 0;
        coins = defaultValuesProvider.getInitialCoinsCount();

        coinsSpent = 0;
        lastDailyBonus = 0;

        stars = new ArrayList<>();

        showMapHelp = true;

        showReplayMapHelp = true;

        difficulty = GameUiContract.Difficulty.NORMAL.getId();

        gamesCompleted = 0;
        gamesWon = 0;
        gamesLost = 0;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setDifficulty(GameUiContract.Difficulty difficulty) {
        this.difficulty = difficulty.getId();
    }

    public void incGamesCompleted(boolean isWon) {
        // Each call adds one to gamesCompleted and one to either gamesWon or gamesLost. As long as
        // only this method changes them, completed stays equal to won plus lost.
        gamesCompleted++;
        if (isWon)
            gamesWon++;
        else
            gamesLost++;
    }

    public void setLastDailyBonus(long lastDailyBonus) {
        this.lastDailyBonus = lastDailyBonus;
    }

    public void setLikeItRateItShownCount(int likeItRateItShownCount) {
        this.likeItRateItShownCount = likeItRateItShownCount;
    }

    @SuppressWarnings("unused")
    public void reset() {
        // Clears star progress and turns both help flags back on. Coins, difficulty, sound and the
        // game counters are left as they are.
        stars = new ArrayList<>();
        showMapHelp = true;
        showReplayMapHelp = true;
    }

    public void rewertToLevel(int level) {
        if (stars.size() > level) {
            // Keeps the entries for levels 0 to level - 1, so five entries cut back to level 2
            // leave two. subList returns a view backed by the previous list, not a separate list.
            stars = stars.subList(0, level);
        }
    }

    public void setShowMapHelp(boolean showMapHelp) {
        this.showMapHelp = showMapHelp;
    }

    public void setShowReplayMapHelp(boolean showReplayMapHelp) {
        this.showReplayMapHelp = showReplayMapHelp;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public void setTellShownCount(int tellShownCount) {
        this.tellShownCount = tellShownCount;
    }

    public void setStars(int level, int stars) {
        // Appends when level equals the current size, overwrites an already recorded level, and
        // silently ignores a level past the end. Progress therefore has to be recorded one level
        // at a time, in order.
        if (this.stars.size() == level)
            this.stars.add(stars);
        else if (level < this.stars.size())
            this.stars.set(level, stars);
    }
}
