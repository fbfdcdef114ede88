/*
 * Stores one JSON configuration string under an item name. There are no default values and no
 * upgrade step, so the string stays null until setGameConfigJsonData stores one.
 */
package com.brirelin.findthedoodle2.persistence;

import com.somecompany.common.storage.DefaultSTO;
import com.somecompany.common.storage.IDefaultValuesProviderSTO;

public class GameConfigsSTO extends DefaultSTO {

    private String gameConfigJsonData;

    @SuppressWarnings("unused")
    public GameConfigsSTO(String itemName) {
        // Passes null as the default-values provider; initDefault ignores its argument.
        super(itemName, null);
    }

    @SuppressWarnings("unused")
    public GameConfigsSTO() {
    }

    @Override
    public boolean checkForUpgrade() {
        return false;
    }

    public String getGameConfigJsonData() {
        return gameConfigJsonData;
    }

    @Override
    public void initDefault(IDefaultValuesProviderSTO defaultValuesProvider) {
        // no default values
    }

    public void setGameConfigJsonData(String gameConfigJsonData) {
        this.gameConfigJsonData = gameConfigJsonData;
    }
}
