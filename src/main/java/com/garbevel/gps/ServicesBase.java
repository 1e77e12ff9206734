/*
 * Static bridge from the Marmalade loader activity to Google Play game sign-in, a +1 button and an
 * AdMob banner. The sign-in helpers forward to the shared mHelper, which must be assigned before
 * they are called. The +1 button's visibility, offset and URL live in static fields, and every
 * change runs InitPlusOneButton, which rebuilds the view in the loader's FrameLayout from that
 * state. The banner needs InitBannerAd to create and load mAdView before ShowBannerAd places it
 * and before the visibility calls use it.
 */
package com.garbevel.gps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

public class ServicesBase 
{
	public static GameHelper mHelper;
	public static GameHelper.GameHelperListener mSignListener = new GameHelper.GameHelperListener()
	{
		public void onSignInFailed()
		{
			Log.i("GooglePlayServices", "SignIn is Failed");
		}

		public void onSignInSucceeded() 
		{
			Log.i("GooglePlayServices", "SignIn is Succeeded");
		}
	};

	//=========================================
	//GAME HELPERS
	//=========================================
	public static GoogleApiClient getApiClient() 
	{ 
		return mHelper.getApiClient(); 
	}

	public static boolean isSignedIn() 
	{ 
		return mHelper.isSignedIn(); 
	}

	public static void beginUserInitiatedSignIn() 
	{ 
		mHelper.beginUserInitiatedSignIn(); 
	}

	public static void signOut() 
	{ 
		mHelper.signOut(); 
	}

	public static void setupSignListener(GameHelper.GameHelperListener listener) 
	{
		// Replaces any earlier listener by writing the field directly, and throws
		// NullPointerException if mHelper is still unset.
		mHelper.mListener = listener;
	}

	public static void enableDebugLog(boolean enabled, String tag) 
	{
		// This is the only helper that checks mHelper, so calling it before setup does nothing.
		if (mHelper != null) 
		{
			mHelper.enableDebugLog(enabled);
		}
	}

	public static String getInvitationId() 
	{ 
		return mHelper.getInvitationId(); 
	}

	public static boolean hasSignInError() 
	{
		return mHelper.hasSignInError(); 
	}

	public static GameHelper.SignInFailureReason getSignInError() 
	{
		return mHelper.getSignInError(); 
	}

	//=========================================
	//PLUS ONE BUTTON
	//=========================================
	public static final int PLUS_ONE_REQUEST_CODE = 49670;
	
	public static String mPlusOneButtonURL = "";
	
	/**
	 * Recreated on every InitPlusOneButton call, and the previous instance is removed from the
	 * frame layout first.
	 */
	protected static PlusOneButton mPlusOneButton = null;
	private static boolean mPlusOneButtonVisible = false;
	/**
	 * Pixel offsets from the layout's top-left corner, applied as the left and top margins.
	 */
	private static int mPlusOneButtonX = 0;
	private static int mPlusOneButtonY = 0;
	
	/**
	 * Persists the +1 result in PlayServicesPrefs, so a nonzero value keeps the button hidden
	 * across launches. For example, RESULT_OK (-1) clears visibility and the rebuild shows
	 * nothing, while RESULT_CANCELED (0) leaves visibility as it was.
	 */
	public static void PlusOneButtonCallback(int result)
	{
		Log.i("GooglePlayServices", "PlusOneButtonCallback + " + result);
		SharedPreferences.Editor editor = LoaderAPI.getActivity().getSharedPreferences("PlayServicesPrefs", Context.MODE_PRIVATE).edit();
		editor.putInt("PlusOneResult", result);
		editor.commit();
		if (result != 0)
		{
			mPlusOneButtonVisible = false;
			Log.i("GooglePlayServices", "PlusOneButton is turn off.");
		}
		InitPlusOneButton();
	}
	
    protected static void AddPlusOneButton() 
    {
	    Log.i("GooglePlayServices", "AddPlusOneButton {");
	    LoaderActivity activity = LoaderAPI.getActivity();
	    FrameLayout layout = LoaderAPI.getFrameLayout();
		
	    // Without this removal, each rebuild would stack another button in the layout.
	    if (mPlusOneButton != null)
	    {
		    layout.removeView(mPlusOneButton);
	    }
		
	    mPlusOneButton = new PlusOneButton(activity);
	    mPlusOneButton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() 
	    {
		    @Override
		    public void onPlusOneClick(Intent intent) 
		    {
		    	Log.w("GooglePlayServices", "Plus one clicked");
				// While the client is disconnected, a click only starts the connection and the +1
				// intent is dropped, so the user must click again.
				if(!getApiClient().isConnected())
                {
					getApiClient().connect();
                }
				else
				{
					LoaderAPI.getActivity().startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
				}
			}
		});
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,	FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mPlusOneButton,params);
		layout.invalidate();

		Log.i("GooglePlayServices", "} AddPlusOneButton");
	}
    
	protected static void InitPlusOneButton()
	{
		SharedPreferences prefs = LoaderAPI.getActivity().getSharedPreferences("PlayServicesPrefs",Context.MODE_PRIVATE);
		int result = prefs.getInt("PlusOneResult", 0);
		// A stored nonzero result overrides a caller's request to show the button, so
		// ShowPlusOneButton after a completed +1 leaves it invisible.
		if (result != 0)
		{
			mPlusOneButtonVisible = false;
			Log.i("GooglePlayServices", "PlusOneButton already used.");
		}
		
		// The view is new on every call, so the URL, visibility and margins below are reapplied
		// each time.
		AddPlusOneButton();
		if (mPlusOneButton != null)
		{
			mPlusOneButton.initialize(mPlusOneButtonURL, PLUS_ONE_REQUEST_CODE);
			mPlusOneButton.setVisibility(mPlusOneButtonVisible ? View.VISIBLE : View.INVISIBLE);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mPlusOneButton.getLayoutParams();
			layoutParams.leftMargin = mPlusOneButtonX;
			layoutParams.topMargin = mPlusOneButtonY;
			mPlusOneButton.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Stores the requested state and then rebuilds; x and y become the left and top margins.
	 */
	public static void ShowPlusOneButton(boolean visible, int x, int y)
	{
		mPlusOneButtonVisible = visible;
		mPlusOneButtonX = x;
		mPlusOneButtonY = y;
		InitPlusOneButton();
	}
	
	public static void HidePlusOneButton()
	{
		mPlusOneButtonVisible = false;
		InitPlusOneButton();
	}
	
	//=========================================
	//ADMOB BANNER
	//=========================================
    private static final int BANNER_SIZE_BANNER = 0;
    private static final int BANNER_SIZE_FULL_BANNER = 1;
	
	private static AdView mAdView = null;
	private static RelativeLayout mBannerLayout = null;
	/**
	 * Each call builds a fresh AdView. adSize 0 maps to BANNER, 1 to FULL_BANNER, and any other
	 * value falls back to BANNER. With no activity, nothing is created and mAdView keeps its
	 * earlier value.
	 */
	public static void InitBannerAd(String adId, int adSize)
	{
		LoaderActivity activity = LoaderAPI.getActivity();
		 
		if (activity != null)
		{
			mAdView = new AdView(activity);
			
			switch(adSize)
			{
			case BANNER_SIZE_BANNER:
				mAdView.setAdSize(AdSize.BANNER);
				break;
			case BANNER_SIZE_FULL_BANNER:
				mAdView.setAdSize(AdSize.FULL_BANNER);
				break;
			default:
				mAdView.setAdSize(AdSize.BANNER);
				break;
			}
			
			mAdView.setAdUnitId(adId);
			 
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			mAdView.loadAd(adRequest);
		}	
	}
	
	/**
	 * Does nothing until InitBannerAd has set mAdView. The alignments are RelativeLayout rule
	 * verbs; for example, ALIGN_PARENT_BOTTOM with CENTER_HORIZONTAL puts the banner at bottom
	 * centre.
	 */
	public static void ShowBannerAd(int verticalAlign, int horizontalAlign)
	{
		LoaderActivity activity = LoaderAPI.getActivity();

		if (activity != null && mAdView != null)
		{
			// A view may have only one parent, so addView below would throw if the ad were still
			// attached to the old container.
			if (mBannerLayout != null)
			{
				mBannerLayout.removeView(mAdView);
			}
			
			mBannerLayout = new RelativeLayout(activity);
			LoaderAPI.getActivity().addContentView(mBannerLayout, 
					new RelativeLayout.LayoutParams
					(
							RelativeLayout.LayoutParams.MATCH_PARENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT
					));
			
			mBannerLayout.addView(mAdView);
			mBannerLayout.invalidate();
			
			mAdView.setVisibility(View.VISIBLE);
			// The width and height come from the params the AdView received when it was added to
			// mBannerLayout, which is why this step follows addView.
			RelativeLayout.LayoutParams adsParams = new RelativeLayout.LayoutParams
			(
					mAdView.getLayoutParams().width, 
					mAdView.getLayoutParams().height
			);
			adsParams.addRule(verticalAlign);
			adsParams.addRule(horizontalAlign);
			mAdView.setLayoutParams(adsParams);
		}	
	}
	
	/**
	 * Expects a View visibility constant, and throws if InitBannerAd never created mAdView.
	 */
	public static void SetBannerAdVisibility(int visibility) 
	{
		mAdView.setVisibility(visibility);
	}
	
	public static boolean IsBannerAdVisible()
	{
		// isShown is true only when the view and every ancestor are visible and attached, so a
		// hidden container also yields false.
		return mAdView.isShown();
	}
}
