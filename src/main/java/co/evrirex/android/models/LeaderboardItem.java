/*
 * An empty holder class with only a no-argument constructor and no fields.
 */
package co.evrirex.android.models;

public class LeaderboardItem {

    public LeaderboardItem()
    {

    }

}
