/*
 * Forwards native calls to a shared services helper for sign-in, achievements, leaderboards, a
 * plus-one button and banner ads, and holds its own interstitial ad. Sign-in results come back
 * through mUserSignListener, which passes them to native code through
 * GooglePlayServicesSign_Callback. Achievement, score and screen calls do nothing unless the user
 * is signed in. InitInterstitialAd must run before RequestInterstitialAd and ShowInterstitialAd,
 * because both use the ad object it creates.
 */
import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.garbevel.gps.GameHelper;
import com.garbevel.gps.ServicesBase;

class GooglePlayServices
{
    /**
     * Request code passed with every achievements and leaderboards screen launch.
     */
    final int RC_UNUSED = 5001;
    private InterstitialAd mInterstitialAd;

    public GameHelper.GameHelperListener mUserSignListener = new GameHelper.GameHelperListener()
    {
        @Override
        public void onSignInFailed()
        {
            Log.i("GooglePlayServices", "User SignIn is Failed");
            // Reports false to native code; the success path below reports true.
            GooglePlayServicesSign_Callback(false);
        }

        @Override
        public void onSignInSucceeded()
        {
            Log.i("GooglePlayServices", "User SignIn is Succeeded");
            GooglePlayServicesSign_Callback(true);
        }
    };

    public void GooglePlayServicesSignIn()
    {
        // The listener is registered before sign-in starts, so the result of this attempt reaches
        // the callback.
        ServicesBase.setupSignListener(mUserSignListener);
        ServicesBase.beginUserInitiatedSignIn();
    }

    public void GooglePlayServicesSignOut()
    {
        ServicesBase.signOut();
    }

    public boolean isSignedIn()
    {
        return ServicesBase.isSignedIn();
    }

    public void unlockAchievement(String achievementId)
    {
        // Unlocking is skipped silently when the user is not signed in; nothing is queued for
        // later.
        if(isSignedIn())
            Games.Achievements.unlock(ServicesBase.getApiClient(), achievementId);
    }

    public void showAchievements()
    {
        final Activity activity = LoaderAPI.getActivity();
        if(activity != null)
        {
            if(isSignedIn())
            {
                activity.startActivityForResult(
                        Games.Achievements.getAchievementsIntent(ServicesBase.getApiClient()), RC_UNUSED);
            }
        }
    }

    public void setHighScore(String leaderboardId, long score)
    {
        if(isSignedIn())
            Games.Leaderboards.submitScore(ServicesBase.getApiClient(), leaderboardId, score);
    }

    public void showLeaderboards(String leaderboardId)
    {
        final Activity activity = LoaderAPI.getActivity();
        if(activity != null)
        {
            if(isSignedIn())
            {
                // A null id opens the list of all leaderboards; any other id opens that single
                // board.
                if(leaderboardId != null)
                    activity.startActivityForResult(
                            Games.Leaderboards.getLeaderboardIntent(ServicesBase.getApiClient(), leaderboardId), RC_UNUSED);
                else
                    activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(ServicesBase.getApiClient()), RC_UNUSED);
            }
        }
    }

    public native void GooglePlayServicesSign_Callback(boolean UserIsSigned);

    public void showPlusOneButton(boolean show, int x, int y, String url)
    {
        Log.i("GooglePlayServices", "ShowPlusOneButton called");
        // The URL is stored on the helper before the button is shown or hidden.
        ServicesBase.mPlusOneButtonURL = url;
        ServicesBase.ShowPlusOneButton(show, x, y);
    }

    public void InitInterstitialAd(String unitId)
    {
        final LoaderActivity activity = LoaderAPI.getActivity();
        if(activity != null)
        {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(unitId);
        }
    }

    public void RequestInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading runs in the background; ShowInterstitialAd works only after it completes.
        mInterstitialAd.loadAd(adRequest);
    }

    public void ShowInterstitialAd()
    {
        // Shows the ad only once a requested ad has finished loading; otherwise the call does
        // nothing.
        if(mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

    public void InitBannerAd(String unitId, int adSize)
    {
        ServicesBase.InitBannerAd(unitId, adSize);
    }
    public void ShowBannerAd(int verticalAlign ,int horizontalAlign)
    {
        ServicesBase.ShowBannerAd(verticalAlign, horizontalAlign);
    }

    public void SetBannerAdVisibility(boolean visible)
    {
        // A hidden banner uses INVISIBLE, so it keeps its layout space.
        if (visible)
            ServicesBase.SetBannerAdVisibility(View.VISIBLE);
        else
            ServicesBase.SetBannerAdVisibility(View.INVISIBLE);
    }

    public boolean IsBannerAdVisible ()
    {
        return ServicesBase.IsBannerAdVisible();
    }
}
