/*
 * Checks MC_HomeData against twelve-field comma-separated home records. It covers which field
 * lands where, how the building field splits into buildings, that toString() writes a record that
 * parses back to itself, and how the home level is chosen. In the building field D separates
 * buildings and A separates one building's numbers, read as type, level, build time and, fifth, y.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;

import org.junit.Test;

public class MC_HomeDataTest {

    @Test
    public void recordIsReadInItsOrderAndWrittenBackTheSame() {
        MC_HomeData home = new MC_HomeData("u7,10,20,30.5,114.25,a1,1A3A0A4A7D2A1A0.5A0A9,http://h/x.jpg,Ann,40,50,160");
        assertEquals("u7", home.nameid);
        assertEquals(30.5, home.x, 0);
        assertEquals(114.25, home.y, 0);
        assertEquals("http://h/x.jpg", home.userhead);
        assertEquals("Ann", home.name);
        assertEquals("160", home.score);
        assertEquals(2, home.getBuildList().size());
        MC_HomeData.Build second = home.getBuildList().get(1);
        assertEquals(2, second.type);
        assertEquals(1, second.level);
        assertEquals(0.5, second.buildtime, 0);
        assertEquals(9, second.y);
        // Parsing the written record writes the same text again, and the twelve-string constructor
        // gives the identical record.
        assertEquals(home.toString(), new MC_HomeData(home.toString()).toString());
        assertEquals(home.toString(), new MC_HomeData("u7", "10", "20", "30.5", "114.25", "a1",
                "1A3A0A4A7D2A1A0.5A0A9", "http://h/x.jpg", "Ann", "40", "50", "160").toString());
    }

    @Test
    public void homeLevelIsTheFirstTownHallsLevelElseOne() {
        // Buildings of type 2, 1 and 1: the first type-1 building, level 3, decides and the later
        // level 4 is ignored; with no type-1 building the level is 1.
        assertEquals(3, new MC_HomeData("u,0,0,0,0,a,2A5A0A0A0D1A3A0A0A0D1A4A0A0A0,N,n,0,0,0").getHomeLevel());
        assertEquals(1, new MC_HomeData("u,0,0,0,0,a,2A5A0A0A0,N,n,0,0,0").getHomeLevel());
        // buildings are read up to the first empty entry
        assertEquals(0, new MC_HomeData("u,0,0,0,0,a,D1A3A0A0A0,N,n,0,0,0").getBuildList().size());
        assertEquals(1, new MC_HomeData("u,0,0,0,0,a,D1A3A0A0A0,N,n,0,0,0").getHomeLevel());
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void aRecordWithAMissingFieldIsRefused() {
        // The trailing comma leaves the last field empty, String.split drops trailing empty
        // strings, so eleven fields remain and reading the twelfth throws.
        new MC_HomeData("u,0,0,0,0,a,1A1A0A0A0,N,n,0,0,");
    }
}
