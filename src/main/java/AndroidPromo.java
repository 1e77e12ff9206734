/*
 * Downloads a zipped HTML promo when a remote version number is higher than the stored one,
 * unpacks it into a promo directory, and shows it full-screen in a WebView that native code
 * controls through integer handles. AndroidPromoPrepare checks storage, then on a background
 * thread fetches the version, extracts the archive, records the version in preferences and reports
 * readiness through CallbackPrepare. Views are built, navigated, shown and hidden by tasks queued
 * on the loader's OS thread, and m_Handles maps each handle to its view. Only one modal view is
 * tracked at a time, in m_ModalHandle; while it is open this object is the pushed key listener, so
 * Back or a close link destroys it and fires CallbackModal.
 */
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ideaworks3d.marmalade.LoaderAPI;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class AndroidPromo implements View.OnTouchListener, View.OnKeyListener
{	
	/************************************************************************
	 * Config section. Modify code from here
	 ************************************************************************/
	
	//************ PROMO FILE NAME SECTION ********************
	
	// File name for main HTML page
	private final String	PromoMainFile	    = "index_full.html";
	
	// Default version
	private final int		DefaultVersion	    = 1;
	
	//*********** Default memory to use *********************
	private final boolean	UseExternalMemory	= true;
	
	/************************************************************************
	 * COMMON PROMO PROCEDURES
	 ************************************************************************/
	
	// Calculates actual link entry to pass to WebView
	private final String CalculateUrl( String lnk )
	{
		// The argument is a regular expression, and every ANDROID_LANGUAGE placeholder is replaced
		// with the device language code; on a French-locale device ".../ANDROID_LANGUAGE/v.txt"
		// becomes ".../fr/v.txt".
		return lnk.replaceAll( "ANDROID_LANGUAGE", Locale.getDefault().getLanguage() );
	}
	
	// Returns shutdown code from html
	private final String BackButtonCmd()
	{
		// When a promo page follows a link to exactly this URL, the view is closed instead of
		// navigated; see shouldOverrideUrlLoading.
		return "cmd://close";
	}
	
	// Returns promo directory
	public String GetPromoDirectory()
	{
		// With UseExternalMemory set, files go into the app-specific folder on external storage,
		// otherwise into internal files storage. Both results end in a slash, so callers append
		// file names directly.
		return ( UseExternalMemory ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ LoaderAPI.getActivity().getPackageName() + "/files/promo/" : LoaderAPI.getActivity().getFilesDir()
				.getAbsolutePath()
				+ "/promo/" );
	}
	
	// Wrapper for call to core module
	public void TryPrepareCallback( int v )
	{
		// CallbackPrepare is native; if its library is not loaded, the UnsatisfiedLinkError is
		// swallowed so that storage checks and the preparation thread still finish.
		try
		{
			CallbackPrepare( v );
		}
		catch ( final UnsatisfiedLinkError e )
		{
		}
	}
	
	/************************************************************************
	 * PREPARING POPUPS FOR SHOW
	 ************************************************************************/
	
	// Prepares promo for showing
	public int AndroidPromoPrepare( String ZipUrlP, String VersionUrlP )
	{
		// Pointers which are required in separate thread
		String VersionUrl = CalculateUrl( VersionUrlP );
		String ZipUrl = CalculateUrl( ZipUrlP );
		
		// Check if its possible to store files
		try
		{
			// On a read-only mount nothing can be written, so readiness depends only on a main
			// page that was extracted earlier.
			String state = Environment.getExternalStorageState();
			if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) )
			{
				if ( ( new File( GetPromoDirectory() + PromoMainFile ) ).exists() )
					TryPrepareCallback( 1 );
				return 0;
			}
			else if ( !Environment.MEDIA_MOUNTED.equals( state ) )
			{
				TryPrepareCallback( 0 );
				// Every return here is 0; the real outcome reaches native code only through
				// CallbackPrepare.
				return 0;
			}
		}
		catch ( Exception e )
		{
			TryPrepareCallback( 0 );
			return 0;
		}
		
		// Now prepare popup itself in separate thread
		new Thread()
		{
			public void run()
			{
				String VersionFile = "Version";
				// The stored version lives in private preferences under the key "Version".
				// DefaultVersion (1) is used until a download has been recorded.
				SharedPreferences prefs = LoaderAPI.getActivity().getSharedPreferences( "PromoPrefs", Context.MODE_PRIVATE );
				SharedPreferences.Editor ed = prefs.edit();
				
				try
				{
					// HTTP call to version check
					Trace( "VersionUrl: " + VersionUrl );
					Trace( "ZipUrl: " + ZipUrl );
					// The version request is a POST with no body. Any network or parsing exception
					// jumps to the catch below, which skips the download but still runs the
					// readiness check.
					HttpResponse response = new DefaultHttpClient().execute( new HttpPost( VersionUrl ) );
					
					// Searching for local version
					int versionLocal = prefs.getInt( VersionFile, DefaultVersion );
					// A missing main page forces the local version to 0, so any positive remote
					// version triggers a fresh download even when preferences still hold a number.
					if ( !( new File( GetPromoDirectory() + PromoMainFile ) ).exists() )
						versionLocal = 0;
					Trace( "Local version: " + versionLocal );
					
					// Version or 0
					Trace( "Status code: " + response.getStatusLine().getStatusCode() );
					// A 200 body must be a plain integer, or NumberFormatException goes to the
					// catch. Any other status gives 0, which never beats a local version of 0 or
					// more. Example: local 1 and body "3" give 3 > 1, so the zip is fetched.
					int version = ( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? Integer
							.parseInt( EntityUtils.toString( response.getEntity() ) ) : 0 );
					if ( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
					{
						Trace( "Response recevied:" + version );
						Trace( "Local version:" + versionLocal );
					}
					
					// version is more then local
					if ( version > versionLocal )
					{
						// Downloading zip
						URL url = new URL( ZipUrl );
						URLConnection connection = url.openConnection();
						InputStream in = connection.getInputStream();
						Trace( "Downloading ZIP: " + url );
						
						// Unzipping data
						final String promoPath = GetPromoDirectory();
						// The canonical root plus a trailing separator is the prefix that every
						// extracted path has to start with.
						final String promoRoot = new File( promoPath ).getCanonicalPath() + File.separator;
						ZipInputStream is = new ZipInputStream( new BufferedInputStream( in ) );
						try
						{
							ZipEntry ze;
							byte[] buffer = new byte[1024];
							int count;
							
							// Iterate for all available files
							while ( ( ze = is.getNextEntry() ) != null )
							{
								// Entry names are relative paths with '/' separators. "img/a.png"
								// resolves under the root and passes the test below, while
								// "../a.png" resolves above it and fails.
								String filename = ze.getName();
								
								// Skip entries that would land outside the promo directory
								if ( !new File( promoPath + filename ).getCanonicalPath().startsWith( promoRoot ) )
									continue;
								
								// extract directory and create if needed
								String directory = promoPath + filename.substring( 0, filename.lastIndexOf( "/" ) + 1 );
								// Parent folders are created before any file is written. For a
								// top-level name such as index_full.html, lastIndexOf returns -1,
								// so the directory is promoPath itself.
								File dirFile = new File( directory );
								if ( !dirFile.exists() )
									dirFile.mkdirs();
								
								// Directory entries carry no data
								if ( ze.isDirectory() )
									continue;
								
								// Extract file
								Trace( "Unzip file: " + promoPath + filename );
								// Existing files are overwritten. Bytes are copied in 1024-byte
								// chunks until read returns -1, which marks the end of the current
								// entry, not of the whole archive.
								FileOutputStream fout = new FileOutputStream( promoPath + filename );
								try
								{
									while ( ( count = is.read( buffer ) ) != -1 )
										fout.write( buffer, 0, count );
								}
								finally
								{
									fout.close();
								}
							}
							
							// Update version
							ed.putInt( VersionFile, version );
							// The new version is stored only after every entry has been extracted.
							// If extraction throws, the old version is kept and the next prepare
							// tries again.
							ed.commit();
						}
						finally
						{
							is.close();
						}
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					Trace( LoaderAPI.getStackTrace() );
				}
				
				// Checking if promo is ready
				boolean ready = false;
				try
				{
					// Readiness depends only on the main page existing, so a copy from an earlier
					// run still counts when this run's download failed.
					ready = ( new File( GetPromoDirectory() + PromoMainFile ) ).exists();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					Trace( LoaderAPI.getStackTrace() );
				}
				finally
				{
					// Runs even if the existence check threw, so each prepare run reports either 1
					// or 0.
					if ( ready )
					{
						Trace( "Promo ready to show!" );
						TryPrepareCallback( 1 );
					}
					else
					{
						Trace( "Promo not ready to show!" );
						TryPrepareCallback( 0 );
					}
				}
				
				// Done!
				Trace( "Promo request done!" );
			}
		}.start();
		// Returns before any network work finishes.
		return 0;
	}
	
	// Performs promo popup show
	public int AndroidPromoShow()
	{
	    String url = "file://" + GetPromoDirectory() + PromoMainFile + "?lang=" + Locale.getDefault().getLanguage();
		return AndroidPromoCreateModal( url );
	}
	
	/************************************************************************
	 * Web client
	 ************************************************************************/
	
	// Access client which helps to intercept link clicking
	private class AccessWebClient extends WebViewClient
	{
		@Override
		public void onPageStarted( WebView view, String url, Bitmap icon )
		{
			Trace( "onPageStarted: " + url );
		}
		
		/**
		 * The spinner started by AndroidPromoSubscribe is dismissed 200 ms after a page finishes.
		 * mHandler stays null until a subscribe call has run, so pages opened through
		 * AndroidPromoShow schedule nothing.
		 */
		@Override
		public void onPageFinished( WebView view, String url )
		{
			Trace( "onPageFinished: " + url );
			if ( mHandler != null )
				mHandler.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						mSpinner.dismiss();
					}
				}, 200L );
		}
		
		/**
		 * Has three outcomes. The close command destroys this view's handle. Any URL that is
		 * neither a local file nor the subscribe address opens in an external app through
		 * ACTION_VIEW. Both of these return true, so the WebView does not load the URL itself.
		 * Local files and the subscribe address return false and load inside the view.
		 */
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			Trace( "onPageLoad: " + url );
			// Reverse lookup that gives -1 when the view is no longer registered;
			// AndroidPromoDestroy then rejects it with 1.
			final int handle = findHandle( view );
			if ( url.equals( BackButtonCmd() ) )
				AndroidPromoDestroy( handle );
			else if ( !url.startsWith( "file://" ) && 
			        !url.startsWith("http://promo.example/gamelist/subscribe"))
				LoaderAPI.getActivity().startActivity(
						new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
			else
				return false;
			return true;
		}
		
		@Override
		public void onReceivedError( WebView view, int code, String error, String url )
		{
			Trace( "onReceivedError: " + url );
			Trace( "Error: #" + code + ". Description=" + error );
		}
	}
	
	// Creates banner view
	public int AndroidPromoCreate()
	{
		// Handles come from a counter that starts at 1 and never reuses a value. The handle is
		// returned at once while the view is built later on the OS thread, so findWebView returns
		// null for it until that task has run.
		final int handle = m_LastHandle;
		m_LastHandle++;
		LoaderAPI.getActivity().LoaderThread().runOnOSThread( new Runnable()
		{
			public void run()
			{
				// Creating web view
				final WebView v = new WebView( LoaderAPI.getActivity() );
				WebView.enablePlatformNotifications();
				v.getSettings().setBuiltInZoomControls( false );
				v.getSettings().setSupportZoom( false );
				v.getSettings().setJavaScriptEnabled( true );
				v.setHorizontalScrollBarEnabled( false );
				v.setVerticalScrollBarEnabled( false );
				v.setWebViewClient( new AccessWebClient() );
				// The touch listener requests focus on each press and release so the view can take
				// key input.
				v.setOnTouchListener( AndroidPromo.this );
				v.setFocusable( true );
				v.setFocusableInTouchMode( true );
				
				// JavaScript alerts shown as dialogs
				v.setWebChromeClient( new WebChromeClient()
				{
					@Override
					public boolean onJsAlert( WebView view, String url, String message, final JsResult result )
					{
						// Each alert shows a dialog that cannot be cancelled; pressing OK confirms
						// the result and unblocks the page's alert call. Returning true marks the
						// alert as handled, so the WebView shows no default dialog.
						new AlertDialog.Builder( LoaderAPI.getActivity() ).setMessage( message ).setPositiveButton(
								android.R.string.ok, new AlertDialog.OnClickListener()
								{
									
									public void onClick( DialogInterface dialog, int which )
									{
										result.confirm();
									}
								} ).setCancelable( false ).create().show();
						return true;
					}
				} );
				
				// Registering view under its handle
				synchronized ( m_Handles )
				{
					// The view is registered only after it is fully configured, so a handle never
					// maps to a half-built view.
					m_Handles.put( handle, v );
				}
				Trace( "CreateWebView done : " + handle );
			}
		} );
		Trace( "WebView creation complete" );
		return handle;
	}
	
	// Creates modal view
	private int m_ModalHandle = -1;
	public int AndroidPromoCreateModal( final String url )
	{
		// Only one modal can exist: while one is open this returns 2 and nothing is created.
		if ( m_ModalHandle != -1 )
			return 2;
		
		m_ModalHandle = AndroidPromoCreate();
		// Creation is queued on the OS thread, so the view is navigated and shown by a task queued
		// after it, once it is registered.
		final int handle = m_ModalHandle;
		LoaderAPI.getActivity().LoaderThread().runOnOSThread( new Runnable()
		{
			public void run()
			{
				AndroidPromoNavigate( handle, url );
				AndroidPromoShow( handle );
				
				// Pushed only while the view exists, and popped exactly once by AndroidPromoDestroy
				// for the modal handle.
				if ( findWebView( handle ) != null )
					LoaderAPI.pushKeyListener( AndroidPromo.this );
			}
		} );
		return 0;
	}
	
	// Banner destruction
	public int AndroidPromoDestroy( int handle )
	{
		// Returns 1 for an unknown or already destroyed handle. The entry is set to null instead
		// of removed, so findWebView treats the handle as missing from then on.
		if ( findWebView( handle ) == null )
			return 1;
		
		// Hiding then destroying view
		AndroidPromoHide( handle );
		synchronized ( m_Handles )
		{
			m_Handles.put( handle, null );
		}
		
		// Popping modal handle
		if ( handle == m_ModalHandle )
		{
			// Clearing the modal handle allows the next modal to open. The native side is told
			// that the modal closed through CallbackModal(0).
			m_ModalHandle = -1;
			LoaderAPI.popKeyListener();
			CallbackModal( 0 );
		}
		return 0;
	}
	
	// Banner navigation
	private String m_UAString;
	/**
	 * Returns 1 for an unknown handle. Otherwise it applies the user agent override, when one is
	 * set, on the calling thread and queues the page load on the OS thread.
	 */
	public int AndroidPromoNavigate( int handle, String url )
	{
		Trace( "Navigated Handle: " + handle + "; URL=" + url );
		final WebView v = findWebView( handle );
		if ( v == null )
			return 1;
		
		// Navigates to specific url
		Trace( "Navigating to: " + url );
		if ( m_UAString != null )
		{
			Trace( "UserAgent:" + m_UAString );
			v.getSettings().setUserAgentString( m_UAString );
		}
		LoaderAPI.getActivity().LoaderThread().runOnOSThread( new Runnable()
		{
			public void run()
			{
				Log.i( "Android Banner", "AndroidBannerNavigate runOnOSThread" );
				v.loadUrl( url );
				Trace( "Navigated to: " + url );
			}
		} );
		return 0;
	}
	
	// Banner hiding
	public int AndroidPromoHide( int handle )
	{
		// Detaches the view from its parent but keeps it registered, so AndroidPromoShow can
		// attach it again.
		final WebView pr = findWebView( handle );
		if ( pr == null )
			return 1;
		LoaderAPI.getActivity().LoaderThread().runOnOSThread( new Runnable()
		{
			public void run()
			{
				Trace( "Hide promo" );
				
				// Removing view
				ViewGroup parent = (ViewGroup) pr.getParent();
				if ( parent != null )
					parent.removeView( pr );
			}
		} );
		return 0;
	}
	
	// Shows banner on desired position
	public int AndroidPromoShow( int handle )
	{
		final WebView pr = findWebView( handle );
		if ( pr == null )
			return 1;
		// A view that is already on screen returns 0 without being added a second time; a detached
		// view reports not shown and is re-added.
		if ( pr.isShown() )
			return 0;
		LoaderAPI.getActivity().LoaderThread().runOnOSThread( new Runnable()
		{
			public void run()
			{
				// The view is laid over the whole content area, matching the parent in both width
				// and height.
				LoaderAPI.getActivity().addContentView( pr, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				        ViewGroup.LayoutParams.MATCH_PARENT ) );
			}
		} );
		return 0;
	}
	
	/************************************************************************
	 * Event handling
	 ************************************************************************/
	
	private Map<Integer, WebView>	m_Handles			= Collections.synchronizedMap( new HashMap<Integer, WebView>() );
	/**
	 * Next handle to give out; it starts at 1, so -1 can mean "no modal".
	 */
	private int					    m_LastHandle		= 1;
	
	// Key event handling
	@Override
	public boolean onKey( View v, int keyCode, KeyEvent event )
	{
		// Back is consumed only while a modal is open, and it destroys that modal. Other keys, and
		// Back with no modal open, return false so the activity handles them.
		if ( keyCode == KeyEvent.KEYCODE_BACK && m_ModalHandle != -1 )
		{
			Trace( "Quitting modal WebView" );
			AndroidPromoDestroy( m_ModalHandle );
			return true;
		}
		return false;
	}
	
	// Touch event handling
	public boolean onTouch( View v, MotionEvent event )
	{
		// Returning false lets the WebView still process the touch after focus is taken.
		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if ( !v.hasFocus() )
					v.requestFocus();
				break;
		}
		return false;
	}
	
	/************************************************************************
	 * SUBSCRIBE POPUP
	 ************************************************************************/
	
	// Opens popup for subscribing
	private ProgressDialog mSpinner;
	private Handler	 mHandler;
	/**
	 * The spinner and handler are created lazily on the OS thread and reused across calls. The
	 * spinner stays up until onPageFinished dismisses it, and the link goes through the
	 * ANDROID_LANGUAGE substitution before it opens as a modal.
	 */
	public int AndroidPromoSubscribe( String LnkP )
	{
		// Creating spinner
		LoaderAPI.getActivity().LoaderThread().runOnOSThread( new Runnable()
		{
			public void run()
			{
				if ( mSpinner == null )
				{
					mSpinner = new ProgressDialog( LoaderAPI.getActivity() );
					mSpinner.requestWindowFeature( Window.FEATURE_NO_TITLE );
					mSpinner.setMessage( "Loading..." );
				}
				mSpinner.show();
				// The Handler is created on the OS thread, so delayed dismissals posted through it
				// run on that thread.
				if ( mHandler == null )
					mHandler = new Handler();
			}
		} );
		
		// Creating modal show
		return AndroidPromoCreateModal( CalculateUrl( LnkP ) );
	}
	
	/************************************************************************
	 * FINALIZATION
	 ************************************************************************/
	
	// Tracing hook; output is disabled
	public static void Trace( String txt )
	{
	}
	
	// Native methods for C++ side
	public native void CallbackPrepare( int v );
	/**
	 * Called with 0 when the modal view is destroyed.
	 */
	public native void CallbackModal( int v );
	
	private RelativeLayout m_Container;
	
	// Reverse handle searching
	private int findHandle( WebView view )
	{
		// Scans every entry; if a view were stored under several keys, the last key iterated would
		// win. Returns -1 when nothing matches.
		int hand = -1;
		synchronized ( m_Handles )
		{
			for ( Integer key : m_Handles.keySet() )
				hand = ( m_Handles.get( key ) == view ? key : hand );
		}
		return hand;
	}
	
	// Finds web view by handle
	private WebView findWebView( int handle )
	{
		WebView result;
		synchronized ( m_Handles )
		{
			// Null for handles that were never created and for destroyed ones, because destroyed
			// handles map to null.
			result = m_Handles.get( handle );
			if ( result == null )
			{
				Trace( "Invalid handle: " + handle );
				Trace( LoaderAPI.getStackTrace() );
			}
		}
		return result;
	}
}
