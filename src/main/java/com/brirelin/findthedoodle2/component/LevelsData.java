/*
 * Wraps the list of level settings and returns the field itself.
 */
package com.brirelin.findthedoodle2.component;

import com.somecompany.common.IMarkerGsonSerializable;

import java.util.List;

public class LevelsData implements IMarkerGsonSerializable {

    private List<LevelData> levelData;

    public List<LevelData> getLevelData() {
        return levelData;
    }
}
