/*
 * Drives the game's Play Games, plus-one and ad bridge against a Robolectric-built Main, checking
 * what each call leaves behind. That covers recorded sign-in results, unlocked achievements and
 * scores, activities started for result, and views added to the loader's frame layout or the
 * content view. Setup rebuilds Main and clears the static recording lists, so results from one
 * test do not leak into the next.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbevel.gps.ServicesBase;
import com.garbevel.mkftp2.free.Main;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;
import com.ideaworks3d.marmalade.LoaderAPI;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesTest
{
    Main main;
    GooglePlayServices gps = new GooglePlayServices();

    @Before
    public void start()
    {
        main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowGooglePlayServices.signed.clear();
        Games.Achievements.unlocked.clear();
        Games.Leaderboards.submitted.clear();
    }

    /**
     * Depth-first search in child order: each child is tested before its own children, and the
     * first match wins; returns null when nothing matches.
     */
    static <T extends View> T find(ViewGroup group, Class<T> type)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (type.isInstance(child))
                return type.cast(child);
            T found = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void signsInAndOut()
    {
        gps.GooglePlayServicesSignIn();
        // One recorded result, true for a successful connect.
        assertEquals(List.of(true), ShadowGooglePlayServices.signed);
        assertTrue(gps.isSignedIn());
        gps.GooglePlayServicesSignOut();
        assertFalse(gps.isSignedIn());
    }

    @Test
    public void helperKeepsSignInErrorsAndInvitations()
    {
        // Turns on GameHelper.debugLog, whose messages use the GameHelper tag checked at the end.
        ServicesBase.enableDebugLog(true, "GameHelper");
        GoogleApiClient client = ServicesBase.getApiClient();
        // Makes the next connect fail with code 4, which GameHelper.onConnectionFailed wraps in a
        // SignInFailureReason.
        client.nextErrorCode = 4;
        gps.GooglePlayServicesSignIn();
        assertEquals(List.of(false), ShadowGooglePlayServices.signed);
        assertFalse(gps.isSignedIn());
        assertTrue(ServicesBase.hasSignInError());
        assertEquals(4, ServicesBase.getSignInError().getServiceErrorCode());

        client.nextErrorCode = 0;
        client.nextConnectionHint = new Bundle();
        client.nextConnectionHint.putString("invitation", "inv-7");
        // beginUserInitiatedSignIn clears the stored failure first, and onConnected reads the
        // invitation from the hint bundle.
        gps.GooglePlayServicesSignIn();
        assertFalse(ServicesBase.hasSignInError());
        assertEquals("inv-7", ServicesBase.getInvitationId());
        assertFalse(ShadowLog.getLogsForTag("GameHelper").isEmpty());
    }

    @Test
    public void achievementsAndLeaderboardsOnlyWhileSignedIn()
    {
        // Before sign-in these calls must do nothing: no recorded unlock or score, and no screen
        // started.
        gps.unlockAchievement("first");
        gps.setHighScore("best", 10);
        gps.showAchievements();
        gps.showLeaderboards(null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        gps.GooglePlayServicesSignIn();
        gps.unlockAchievement("second");
        gps.setHighScore("best", 20);
        // Only the calls made after signing in are recorded, and scores appear as id=value.
        assertEquals(List.of("second"), Games.Achievements.unlocked);
        assertEquals(List.of("best=20"), Games.Leaderboards.submitted);

        gps.showAchievements();
        ShadowActivity.IntentForResult screen = shadowOf(main).getNextStartedActivityForResult();
        // The achievements screen is started for result with request code 5001.
        assertEquals(5001, screen.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", screen.intent.getAction());
        gps.showLeaderboards("best");
        screen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", screen.intent.getAction());
        assertEquals("best", screen.intent.getStringExtra("leaderboard_id"));
        // A null id falls back to the screen that lists every leaderboard.
        gps.showLeaderboards(null);
        screen = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", screen.intent.getAction());
    }

    @Test
    public void plusOneButtonConnectsPlusesAndKeepsItsResult()
    {
        // Placed at left 10 and top 20 as margins inside the loader's frame layout, with the URL
        // to plus.
        gps.showPlusOneButton(true, 10, 20, "http://game.example/");
        PlusOneButton button = find(LoaderAPI.getFrameLayout(), PlusOneButton.class);
        assertTrue(button.isShown());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);

        // While signed out, a click only connects, so no plus-one activity starts until the second
        // click.
        button.performClick();
        assertTrue("the first click connects", gps.isSignedIn());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        button.performClick();
        ShadowActivity.IntentForResult plusOne = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ServicesBase.PLUS_ONE_REQUEST_CODE, plusOne.requestCode);
        assertEquals("http://game.example/", plusOne.intent.getDataString());

        // Delivering RESULT_OK for PLUS_ONE_REQUEST_CODE, the code that
        // GarbevelMainActivity.onActivityResult forwards to ServicesBase.PlusOneButtonCallback,
        // hides the button.
        shadowOf(main).receiveResult(plusOne.intent, Activity.RESULT_OK, null);
        assertFalse(find(LoaderAPI.getFrameLayout(), PlusOneButton.class).isShown());
        // A fresh activity must still keep the button hidden, so the result outlives the activity
        // instance.
        Robolectric.buildActivity(Main.class).setup();
        gps.showPlusOneButton(true, 10, 20, "http://game.example/");
        assertFalse("still hidden after a restart", find(LoaderAPI.getFrameLayout(), PlusOneButton.class).isShown());
    }

    @Test
    public void bannerShowsWhereAskedAndFollowsVisibility()
    {
        gps.InitBannerAd("banner-unit", 1);
        gps.ShowBannerAd(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
        AdView banner = find((ViewGroup) main.findViewById(android.R.id.content), AdView.class);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
        // The width is 468 dp converted to pixels by the display density and truncated to an int.
        assertEquals((int) (468 * main.getResources().getDisplayMetrics().density), params.width);
        assertTrue(gps.IsBannerAdVisible());
        gps.SetBannerAdVisibility(false);
        assertFalse(gps.IsBannerAdVisible());
        gps.SetBannerAdVisibility(true);
        assertTrue(gps.IsBannerAdVisible());
    }

    @Test
    public void interstitialShowsOnlyOnceRequested()
    {
        ViewGroup content = main.findViewById(android.R.id.content);
        gps.InitInterstitialAd("interstitial-unit");
        // Showing before a request adds nothing, leaving the content view with its one existing
        // child.
        gps.ShowInterstitialAd();
        assertEquals(1, content.getChildCount());
        gps.RequestInterstitialAd();
        gps.ShowInterstitialAd();
        // After a request, the ad appears as a second child that names its unit id.
        assertEquals("Ad interstitial-unit", ((TextView) content.getChildAt(1)).getText().toString());
    }
}
