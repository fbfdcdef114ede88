/*
 * Describes one level's settings and derives values from them for each difficulty. The number of
 * items to find grows by a difficulty percentage read from GameData. In nonstop mode the time
 * limit gains a bonus for the chosen difficulty. The mode comes from parsing the type string.
 */
package com.brirelin.findthedoodle2.component;

import com.somecompany.common.IMarkerGsonSerializable;
import com.brirelin.findthedoodle2.GameUiContract;
import com.brirelin.findthedoodle2.persistence.GameData;

public class LevelData implements IMarkerGsonSerializable {

    private int time;

    private boolean isCheckpoint;

    private int minFill;

    private int maxFill;

    private String type; //"GameMode"

    private int itemsToFind;

    private int itemsPercent;

    private int rotateType;

    private int bx;

    private int by;

    /**
     * Adds itemsToFind * percent / 100 to the base count, with integer division that truncates
     * toward zero. For example, 10 items at 25 percent gives 10 + 2 = 12, and at -50 percent gives
     * 10 - 5 = 5. A difficulty with no case leaves the base count unchanged.
     */
    public int getItemsToFind(GameUiContract.Difficulty difficulty, GameData gameData) {

        int retVal = itemsToFind;

        switch(difficulty) {
            case PRIMITIVE:
                retVal += itemsToFind * gameData.getPrimitiveItemsPercent() / 100;
                break;
            case VEASY:
                retVal += itemsToFind * gameData.getVeasyItemsPercent() / 100;
                break;
            case EASY:
                retVal += itemsToFind * gameData.getEasyItemsPercent() / 100;
                break;
            case NORMAL:
                retVal += itemsToFind * gameData.getNormalItemsPercent() / 100;
                break;
            case HARD:
                retVal += itemsToFind * gameData.getHardItemsPercent() / 100;
                break;
            case VHARD:
                retVal += itemsToFind * gameData.getVhardItemsPercent() / 100;
                break;
            case UNREAL:
                retVal += itemsToFind * gameData.getUnrealItemsPercent() / 100;
                break;
        }

        return retVal;
    }

    /**
     * Collects a bonus from GameData only when the parsed mode is NONSTOP and the difficulty
     * matches one of the checks, so levels in any other mode return the base time unchanged.
     */
    public int getTime(GameUiContract.Difficulty difficulty, GameData gameData) {
        int retVal = 0;

        if (getFieldMode() == GameUiContract.GameMode.NONSTOP) {
            if (difficulty == GameUiContract.Difficulty.PRIMITIVE)
                retVal += gameData.getNonstopPrimitiveTimeAdd();

            if (difficulty == GameUiContract.Difficulty.VEASY)
                retVal += gameData.getNonstopVEasyTimeAdd();

            if (difficulty == GameUiContract.Difficulty.EASY)
                retVal += gameData.getNonstopEasyTimeAdd();

            if (difficulty == GameUiContract.Difficulty.NORMAL)
                retVal += gameData.getNonstopNormalTimeAdd();

            if (difficulty == GameUiContract.Difficulty.HARD)
                retVal += gameData.getNonstopHardTimeAdd();

            if (difficulty == GameUiContract.Difficulty.VHARD)
                retVal += gameData.getNonstopVHardTimeAdd();

            if (difficulty == GameUiContract.Difficulty.UNREAL)
                retVal += gameData.getNonstopUnrealTimeAdd();
        }

        // The bonus is added to the base time, so a time of 60 with a nonstop bonus of 15 returns
        // 75.
        return time + retVal;
    }

    public int getBx() {
        return bx;
    }

    public int getBy() {
        return by;
    }

    /**
     * Parses the type string with fromLabel and passes TIMED as the fallback, and getTime compares
     * the result against NONSTOP.
     */
    public GameUiContract.GameMode getFieldMode() {
        return GameUiContract.GameMode.fromLabel(getType(), GameUiContract.GameMode.TIMED);
    }

    public int getItemsPercent() {
        return itemsPercent;
    }

    public int getMaxFill() {
        return maxFill;
    }

    public int getMinFill() {
        return minFill;
    }

    public int getRotateType() {
        return rotateType;
    }

    public String getType() {
        return type;
    }

    public boolean isCheckpoint() {
        return isCheckpoint;
    }
}
