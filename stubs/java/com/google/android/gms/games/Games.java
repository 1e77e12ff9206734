// Stand-in for Google Play Games (a game's server, not rebuilt): keeps the unlocked achievements and
// submitted scores, and gives intents that tell the achievements, leaderboard and all-leaderboards
// screens apart.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class Games
{
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    public static void signOut(GoogleApiClient client)
    {
        // The stand-in keeps no account to sign out of.
    }

    public static class Achievements
    {
        public final List<String> unlocked = new ArrayList<String>();

        public synchronized void unlock(GoogleApiClient client, String id)
        {
            // The client is not checked, though Play Games needs it connected; repeat unlocks are
            // listed twice.
            unlocked.add(id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client)
        {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static class Leaderboards
    {
        /** Submitted scores as "leaderboardId=score". */
        public final List<String> submitted = new ArrayList<String>();

        public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            submitted.add(leaderboardId + "=" + score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
        {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client)
        {
            return new Intent("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS");
        }
    }
}
