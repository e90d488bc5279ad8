/*
 * Hosts a single web-based game screen over the activity and bridges it to native code and a local
 * HTTP server. A static CreateView loads a subclass by class name, keeps it in the one shared
 * instance, starts the server on port 8080 and attaches a RelativeLayout to the activity. Static
 * entry points hop onto the UI thread and forward to protected hook methods that subclasses
 * override to drive the actual web view. Page events flow back through the JavaScript interface
 * and GameLoaded to native functions picked by the lounge and loyalty-mall flags. Nearly all state
 * is static, so calls act on whichever screen is current and most do nothing when there is none.
 */
package com.bradaza.cywjavalib;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class NativeWebGameScreen implements BackgroundLoader
{
    /**
     * View layout modes: the linear mode sizes the game's child params to the given width and
     * height, while the default mode is the only one that adds the caller's offset to the layout's
     * top margin.
     */
    final static int eDefautViewLayout = 0;
    final static int eLinearViewLayout = 1;
    final static int eStackViewLayout = 2;
    
    /**
     * The single live screen; CreateView refuses to build another while this is set, and it is
     * cleared only at the end of DestroyViewImp on the UI thread.
     */
    private static NativeWebGameScreen obj = null;

    /**
     * Meant to be exposed to page JavaScript; methods marked JavascriptInterface are called on a
     * thread that is not the UI thread, so results are forwarded through JSCallBack, which posts
     * to it.
     */
    protected static class NativeWebViewJavaScriptInterface 
    {
       @JavascriptInterface
       public void Callback(String jsResult) 
       {
			// Results arriving after the screen is torn down are dropped.
			if(obj == null)
				return;

			NativeWebGameScreen.JSCallBack(jsResult);
       }
    }
    
    public static native void nativeGameLoaded();
    public static native void nativeJSCallBack(String jsResult);
    public static native void nativeHandleRenderProcessGone();
    public static native void nativeLoyaltyMallJSCallBack(String jsResult);
    public static native void nativeLoungeJSCallBack(String jsResult);
    public static native void nativeLoungeLoaded();
    public static native void nativeOrientationChanged(boolean isPortrait);
    public static native void nativeHUDOrientationChanged();

    private static SimpleWebServer mWebServer = null;
    String URL = "";
    
    /**
     * Remembers the last HideHUD or ShowHUD choice, so ShowView brings the HUD back only when it
     * was not hidden on purpose.
     */
    static boolean hudVisible = true;
    boolean miPhoneXHUD = false;
    boolean nativeHudNeeded = false;
    static boolean mUseSecondaryHUD = false;
    static boolean jackpotLoungeView = false;
    static boolean loyaltyMallView = false;
    static int mRequestedViewLayout = eDefautViewLayout;
    /**
     * Set once the page reports it is initialized; ShowLoader does nothing while it is true, and
     * RemoveGame and CreateView reset it.
     */
    static boolean gameShown = false;
    static int Width = 0;
    static int Height = 0;
    static boolean callbackAdded = false;
    static RelativeLayout.LayoutParams childParams = null;
    static boolean mEnableDualOrientation = false;

    private static BackgroundLoader backgroundLoader;
    
    static View hudView = null;
    static View hudBgView = null;
    static RelativeLayout layout = null;
    static RelativeLayout layoutBackgroundLoader = null;
    private static ImageView logo = null;
    private static ProgressBar spinner = null;
    static int offsetVal = 0;
    private static CountDownTimer mUpdateTimer = null;
    /**
     * Cleared once the HUD repositioning after a rotation has been sent to native code, so later
     * timer ticks do nothing.
     */
    static boolean timerRunning = false;
    
    /**
     * Runs the load notice on the UI thread; while the lounge flag is set the lounge callback is
     * used in place of the game callback.
     */
    protected void GameLoaded()
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
			{
		        if (jackpotLoungeView)
		        {
                    nativeLoungeLoaded();
                }
		        else
		        {
		            nativeGameLoaded();
		        }
            }
        });
    }

    /**
     * Routes a page result by flag, with the lounge checked first, then the loyalty mall, then the
     * plain game callback; if both flags are set only the lounge gets it.
     */
    protected static void JSCallBack(String jsResult)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (jackpotLoungeView)
                {
                    nativeLoungeJSCallBack(jsResult);
                }
                else if (loyaltyMallView)
                {
                    nativeLoyaltyMallJSCallBack(jsResult);
                }
                else 
                {
                	nativeJSCallBack(jsResult);
                }
            }
        });
    }
    
	/**
	 * Picks the HUD layout resource by name: "native_hud", "native_hudx" when miPhoneXHUD is set,
	 * or "secondary_hud" when the secondary HUD is on, which overrides both. getIdentifier returns
	 * 0 when no such layout exists.
	 */
	public int GetHUDId()
	{
    	String hudIdName = "native_hud";
    	
    	if(miPhoneXHUD)
    		hudIdName = hudIdName+"x";
    	if(mUseSecondaryHUD)
    		hudIdName = "secondary_hud";
    	
		int resId = CYWActivity._activity.getResources().getIdentifier(hudIdName, "layout", CYWActivity._activity.getPackageName());
		return resId;
	}

    /**
     * Short form: always passes true as requresVerticalSpinner, puts its last argument in the
     * miPhoneXHUD slot, and uses no secondary HUD, the default layout and no dual orientation.
     */
    public static void CreateView(String className, String url, int width, int height, int offset, boolean nativeHudNeeded)
    {
        CreateView(className, url, width, height, true, offset, nativeHudNeeded, false, eDefautViewLayout, false);
    }

    public static void CreateView(String className, String url, int width, int height, boolean requresVerticalSpinner, int offset, boolean miPhoneXHUD, boolean useSecondaryHUD, int viewLayout, boolean enableDualOrientation)
    {
		// These three settings are stored before the existing-screen check, so a call made while a
		// screen is live still overwrites them.
		mUseSecondaryHUD = useSecondaryHUD;
		mRequestedViewLayout = viewLayout;
        mEnableDualOrientation = enableDualOrientation;

    	if(obj != null)
    		return;

        try
        {
            Log.i("NativeWebGameScreen", "Loading "+className);
            // The named class must be a subclass with a public no-argument constructor; any
            // failure is only printed and the call returns normally.
            obj = (NativeWebGameScreen)Class.forName(className).newInstance();
            obj.CreateView(url, width, height, requresVerticalSpinner, offset, miPhoneXHUD);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void CreateView(final String url, final int width, final int height, boolean requresVerticalSpinner, int offset, boolean miPhoneXHUD)
    {
        // The local server serves the files folder, as http://localhost:8080/<path under it>.
        if (mWebServer == null)
            mWebServer = new SimpleWebServer(8080, CYWUtil.GetInstance().GetContext().getFilesDir().getAbsolutePath());
        mWebServer.start();

        RSGenericUtils.isWebGameActive = true;
        // Only the query string of the local index page is encoded, so characters such as '=' and
        // '&' reach the page escaped; for example "a=1&b=2" becomes "a%3D1%26b%3D2". Other URLs
        // are kept unchanged.
        if (url.startsWith("http://localhost:8080/R7HTML/index.html?"))
        {
            // URLS need to be encoded!
            String q = url.replace("http://localhost:8080/R7HTML/index.html?", "");
            
            try
            {
				q = URLEncoder.encode(q, "utf-8");
			}
            catch (UnsupportedEncodingException e)
            {
				e.printStackTrace();
			}
            
            URL = "http://localhost:8080/R7HTML/index.html?" + q;
        }
        else 
        {
            URL = url;
        }

        Width = width;
        Height = height;
		this.miPhoneXHUD = miPhoneXHUD;
		// The requresVerticalSpinner argument is what later turns on the portrait top-margin
		// centering, here and in OrientationChanged.
		this.nativeHudNeeded = requresVerticalSpinner;
        gameShown = false;
        offsetVal = offset;

        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            // Runs right away when CreateView is called on the UI thread; otherwise it is queued,
            // and LoadGame below may then run before layout and childParams exist.
            public void run() 
            {
                if(mRequestedViewLayout == eLinearViewLayout)
                {
                    // childParams are kept for views that subclasses and ShowLoader add to the
                    // layout: bottom-aligned, centered horizontally, and sized per the layout
                    // mode.
                    childParams = new RelativeLayout.LayoutParams(width, height);
                }
                else
                {
                    childParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                layout = new RelativeLayout(CYWUtil.GetInstance().GetContext());
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if (((CYWActivity)CYWUtil.GetInstance().GetContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && nativeHudNeeded)
				{
                    // Centers content 568 units tall in portrait with integer math: Height 1200
                    // gives scaleFactor 2, 1200/2 = 600, (600-568)/2 = 16. Heights below 568 give
                    // scaleFactor 0, and the margin stays 0 so nothing divides by zero.
                    int scaleFactor = Height / 568;
                    p.topMargin = 0;

                    if (scaleFactor != 0)
                    {
                        p.topMargin = ((Height / scaleFactor) - 568) / 2;
                    }
                }

                if (mRequestedViewLayout == eDefautViewLayout)
                {
                    p.topMargin += offset;
                }

                final CYWActivity activity = (CYWActivity)CYWUtil.GetInstance().GetContext();
                // The mere presence of a "no_native_hud" string resource shrinks the layout to 90%
                // height and moves it 38 pixels down; its value is not read.
                int resId = activity.getResources().getIdentifier("no_native_hud", "string", activity.getPackageName());
                if(resId != 0)
                {
                    layout.setScaleY(0.9F);
                    layout.setY(layout.getY() + 38);
                }

                ((CYWActivity)CYWUtil.GetInstance().GetContext()).addContentView(layout, p);
                RSNativeTransitionAdapter.PushCustomViewToFront();
            }
        });

        LoadGame();
    }

    protected void LoadGameImp()
    {
    }

    protected static void LoadGame()
    {
    	if(obj == null)
    		return;

    	obj.LoadGameImp();
    }

    public static void Reload(final String url)
    {
    	if(obj == null)
    		return;

    	obj.ReloadGameImp(url);
    }
    
    protected void ReloadGameImp(String url)
    {
    }
    
    protected void RemoveGameImp()
    {
    }

    protected void RemoveGame()
    {
    	if(obj == null)
    		return;

    	gameShown = false;
    	obj.RemoveGameImp();
    }
    
    public static void DestroyView()
    {
        if(mUpdateTimer != null)
        {
            mUpdateTimer.cancel();
        }
    	if(obj == null)
    		return;
    	
    	obj.DestroyViewImp();
    }
    
    /**
     * The view flags are cleared at once on the calling thread; the rest waits for the UI thread,
     * and obj is released last so a new CreateView is refused until teardown has run.
     */
    private void DestroyViewImp()
    {
        jackpotLoungeView = false;
        loyaltyMallView = false;
        
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run() 
            {
            	if(layout == null)
            		return;

            	RSGenericUtils.isWebGameActive = false;
            	if(mWebServer != null)
            		mWebServer.stop();

            	RemoveGame();
            	HideLoader();
            	// Children go first, then the layout leaves its parent, so a later CreateView
            	// starts from a new, empty layout.
            	layout.removeAllViews();
            	if(layout.getParent() != null)
            		((ViewGroup)layout.getParent()).removeView(layout);
            	layout = null;
            	childParams = null;
                obj = null;
            }
        });
    }

	public static void SetSlotMachineConfig(final String js_qury)
	{
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run() 
            {
            	if (obj != null) 
            	{
    	        	obj.PostConfig(js_qury);
            	}
            }
        });
	}
	
	protected void PostConfig(String js_qury) 
    {
		
	}
	
    /**
     * Each setter posts a fixed JSON-like message to the current screen's PostMessage; any
     * non-zero status counts as on.
     */
    public static void SetVolume(final int status)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
            	if (obj != null)
            	{
            		if(status != 0)
            			obj.PostMessage("{ event: 'volume', volume: true }");
            		else 
            			obj.PostMessage("{ event: 'volume', volume: false }");
            	}
            }
        });    	
    }

    public static void SetMusicVolume(final int status)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
            	if (obj != null)
            	{
            		if(status != 0)
            			obj.PostMessage("{ event: 'music_volume', volume: true }");
            		else 
            			obj.PostMessage("{ event: 'music_volume', volume: false }");
            	}
            }
        });    	
    }
	
    public static void SetSFXVolume(final int status)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {   
            public void run()
            {
            	if (obj != null) 
            	{
            		if(status != 0)
            			obj.PostMessage("{ event: 'sfx_volume', volume: true }");
            		else 
            			obj.PostMessage("{ event: 'sfx_volume', volume: false }");
            	}
            }
        });    	
    }
    
    /**
     * The isOddswork form sends the same music message plus a second message in that game's
     * format.
     */
    public static void SetMusicVolume(final int status, final boolean isOddswork)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
            	if (obj != null)
            	{
            		if(status != 0)
            		{
            			obj.PostMessage("{ event: 'music_volume', volume: true }");
            			if(isOddswork)
                            obj.PostMessage("{ msgId: 'xc2rgMusicStatusChanged', status:true}");
            		}
            		else 
            		{
            			obj.PostMessage("{ event: 'music_volume', volume: false }");
                        if(isOddswork)
                            obj.PostMessage("{ msgId: 'xc2rgMusicStatusChanged', status:false}");
            		}
            	}
            }
        });
    }

    public static void SetSFXVolume(final int status, final boolean isOddswork)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
            	if (obj != null)
            	{
            		if(status != 0)
            		{
            			obj.PostMessage("{ event: 'sfx_volume', volume: true }");
                        if(isOddswork)
                            obj.PostMessage("{ msgId: 'xc2rgSoundEffectsStatusChanged', status:true}");
            		}
            		else 
            		{
            			obj.PostMessage("{ event: 'sfx_volume', volume: false }");
                        if(isOddswork)
                            obj.PostMessage("{ msgId: 'xc2rgSoundEffectsStatusChanged', status:false}");
            		}
            	}
            }
        });    	
    }

    /**
     * On top of the plain SFX message, an isOddswork game gets its own status message and takes
     * precedence over isRDWebgame. For an isRDWebgame game, sound on maps to level 0 when m_Volume
     * is non-zero and to 1 when it is zero, and sound off always maps to 2.
     */
    public static void SetSFXVolume(final int status, final boolean isOddswork,final boolean isRDWebgame, final int m_Volume)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run()
            {
            	if (obj != null)
            	{
            		if(status != 0)
            		{
            			obj.PostMessage("{ event: 'sfx_volume', volume: true }");
                        if(isOddswork)
                            obj.PostMessage("{ msgId: 'xc2rgSoundEffectsStatusChanged', status:true}");
                        else if(isRDWebgame)
                        {
                            if(m_Volume != 0)
                                obj.PostMessage("{ switchSoundLevel:{ soundLevel: 0}}");
                            else
                                obj.PostMessage("{ switchSoundLevel:{ soundLevel: 1}}");
                        }
            		}
            		else 
            		{
            			obj.PostMessage("{ event: 'sfx_volume', volume: false }");
                        if(isOddswork)
                            obj.PostMessage("{ msgId: 'xc2rgSoundEffectsStatusChanged', status:false}");
                        else if(isRDWebgame)
                        {
                            obj.PostMessage("{ switchSoundLevel:{ soundLevel: 2}}");
                        }
            		}
            	}
            }
        });
    }
    
    protected void PostMessage(String json)
    {
    }
    
    /**
     * Both the static ClearGC and its Imp hook have empty bodies, so calling it does nothing.
     */
    public static void ClearGC()
    {
    }
    
    protected void ClearGCImp()
    {
    }
    
    public static void PostMessagesToRSMachine(final String message)
    {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
        {
            public void run() 
            {
            	if (obj != null)
            	{
            		obj.PostMessage(message);
            	}
            }
        });    	
    }
    
    /**
     * The flag is set on the calling thread straight away; only the visibility change waits for
     * the UI thread.
     */
    public static void HideHUD()
	{
		hudVisible = false;
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{ 
			public void run()  
			{ 
				if (hudView != null) 
				{
					hudView.setVisibility(View.GONE);
				}
			} 
		});
	}
	
    public static void ShowHUD()
	{
		hudVisible = true;
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{ 
			public void run()  
			{ 
				if (hudView != null) 
				{
					hudView.setVisibility(View.VISIBLE);
				}
			} 
		});
	}
    
    protected void ShowViewImp()
    {
    }
    
    protected void HideViewImp()
    {    
    }
    
    protected void ShowGame()
    {
    }
    
    /**
     * Only the first call creates the loader and loads its URL; while one exists, later calls are
     * ignored along with their url until UnloadURLInBackground clears it. If the fixed class
     * cannot be loaded or created, the error is printed and the field stays null, so the next call
     * tries again.
     */
    public static void LoadURLInBackground(final String url)
    {
    	((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
    	{
			@Override
			public void run() 
			{
				if(backgroundLoader == null)
				{
			        try 
			        {
		            	backgroundLoader = (BackgroundLoader)Class.forName("com.bradaza.cywjavalib.ChromeWebGameView").newInstance();
			
						backgroundLoader.LoadURLInBackgroundImp(url);
					} 
			        catch (IllegalAccessException e) 
			        {
						e.printStackTrace();
					} 
			        catch (InstantiationException e) 
			        {
						e.printStackTrace();
					} 
			        catch (ClassNotFoundException e) 
			        {
						e.printStackTrace();
					}
				}
			}
		});		
    }
    
    /**
     * The server is restarted even when no screen exists, as long as one was ever created; onPause
     * mirrors this by stopping it.
     */
    public static void onResume()
    {
    	if(mWebServer != null)
		{
			mWebServer.start();
		}
		if(obj == null)
			return;
		
    	obj.onResumeImp();   	
    }
    
    protected void onResumeImp()
    {
    }

    public static void onPause()
    {
    	if(mWebServer != null)
			mWebServer.stop();
    	if(obj == null)
			return;
		
    	obj.onPauseImp();   	
    }

    protected void onPauseImp()
    {
    }
    
    public static void UnloadURLInBackground()
    {
    	((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
    	{
			@Override
			public void run() 
			{
				if(backgroundLoader != null)
				{
					backgroundLoader.UnloadURLInBackgroundImp();
					backgroundLoader = null;
				}
			}
    	});
    }
    
    public static void ViewInitialized()
    {
    	((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
    	{
			@Override
			public void run() 
			{
				// gameShown makes ShowGame run once per load, however often the page reports it is
				// initialized. A report with no screen is dropped.
				if(!gameShown && obj != null)
				{
					gameShown = true;
					HideLoader();
					
					obj.ShowGame();
				}
			}
    	});
    }
    
    /**
     * gameShown is tested on the calling thread when the call is made, not inside the queued
     * runnable.
     */
    protected static void ShowLoader()
    {
    	if(gameShown == false)
    	{
	    	((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
	    	{
				@Override
				public void run() 
				{
			    	if(layout == null)
			    		return;
			    	
					// The fade is 1 millisecond, since the leading zeros make the literal octal 1.
					Animation AlphaAnim=new AlphaAnimation(0,1);
					AlphaAnim.setInterpolator(new DecelerateInterpolator());
					AlphaAnim.setDuration(0000001);
					// Logo and spinner are built only when their fields are null, so repeated
					// calls do not stack copies; HideLoader resets the fields to allow new ones.
					if(logo == null)
			    	{
						logo = new ImageView(CYWUtil.GetInstance().GetContext());
						int logoid = CYWActivity._activity.getResources().getIdentifier("logo", "drawable", CYWActivity._activity.getPackageName());
						logo.setImageResource(logoid);
						logo.setAnimation(AlphaAnim);
						
                        // addView throws IllegalStateException when the view already has a parent;
                        // that case is logged and the view stays where it is.
                        try
                        {
                            layout.addView(logo, childParams);
                        }
                        catch (IllegalStateException e)
                        {
                            Log.e("IllegalStateException", "logo already has parent");
                        }
			    	}
	
			    	if(spinner == null)
			    	{
				    	spinner = new ProgressBar(CYWUtil.GetInstance().GetContext(), null, android.R.attr.progressBarStyle);
				    	// MULTIPLY tints the spinner's indeterminate drawable toward yellow.
				    	spinner.getIndeterminateDrawable().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
				    	spinner.setAnimation(AlphaAnim);
				    	
				    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
				        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				        p.bottomMargin = 10;
				    	
                        try
                        {
                            layout.addView(spinner, p);
                        }
                        catch (IllegalStateException e)
                        {
                            Log.e("IllegalStateException", "spinner already has parent");
                        }
			    	}
				}
	    	});
    	}
    }
    
    /**
     * Removal happens on the UI thread, while the two fields are nulled at once on the calling
     * thread.
     */
    protected static void HideLoader()
    {
    	((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
    	{
			@Override
			public void run() {
		    	if(layout == null)
		    		return;
		    	
		    	if(logo != null)
		    		layout.removeView(logo);
		    	if(spinner != null)
		    		layout.removeView(spinner);
			}
    	});
		logo = null;
		spinner = null;
    }
   
    /**
     * Hides without destroying anything; layout, HUD and screen stay intact for ShowView.
     */
    public static void HideView()
    {
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
		    	if(layout != null)
		    		layout.setVisibility(View.GONE);
		    	
		    	if(hudView != null)
		    		hudView.setVisibility(View.GONE);
		    	
		        if (obj != null) 
		        {
		        	obj.HideViewImp();
		        }
			}
		});
    }

    /**
     * Runs on the calling thread, so it must be called from the UI thread; it does nothing once
     * HideLoader has cleared the logo.
     */
    public static void SetLogoVisible()
    {
    	if(logo != null)
		{
    		logo.setVisibility(View.VISIBLE);
		}
    }
    
    public static void ShowView()
    {
		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
		    	if(layout != null)
		    		layout.setVisibility(View.VISIBLE);
		    	
		    	// The HUD returns only when hudVisible is true, so a HideHUD made before HideView
		    	// still holds after ShowView.
		    	if(hudView != null && hudVisible)
		    		hudView.setVisibility(View.VISIBLE);
		    	
		        if (obj != null) 
		        {
		        	obj.ShowViewImp();
		        }
			}
		});
    }
        
    /**
     * hudView is checked on the calling thread; the HUD slides 200 pixels up over 2 seconds, and
     * ShowHUDWithTransition slides it back to 0.
     */
    public static void HideHUDWithTransition()
	{
    	if (hudView != null) 
    	{
    		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
    		{ 
    			public void run()  
    			{ 
    				ObjectAnimator o = ObjectAnimator.ofFloat(hudView, "translationY", -200); 
					o.setDuration(2000); 
					o.start();
    			} 
    		});
		}
	}
	
    public static void ShowHUDWithTransition()
	{
		if (hudView != null) 
		{
			((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
			{ 
				public void run()  
				{ 
					ObjectAnimator o = ObjectAnimator.ofFloat(hudView, "translationY", 0); 
					o.setDuration(2000); 
					o.start();
				} 
			});
		}
	}
    
    public static void SetJackpotLoungeView(boolean val)
    {
    	jackpotLoungeView = val;
    }
    
    /**
     * Hides the HUD on every call, including when the flag is being turned off.
     */
    public static void SetLoyaltyMallView(boolean val)
    {
    	loyaltyMallView = val;
		HideHUD();
    }
    
	 /**
	  * Does nothing unless dual orientation was enabled by CreateView; DisableAutoRotate and
	  * DisableAutoRotateOnPortrait turn that off.
	  */
	 public static void OrientationChanged(final Configuration newConfig, final boolean isPortrait)
	 {
	     if (mEnableDualOrientation)
	     {
	            if (layout != null)
	            {
	                // Rebuilds the same top margin as CreateView, including the 568 centering and
	                // the default-layout offset, then re-adds the layout so the new params apply.
	                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        
	                if (((CYWActivity)CYWUtil.GetInstance().GetContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && obj.nativeHudNeeded)
	                {
	                    int scaleFactor = Height / 568;
	                    p.topMargin = 0;

	                    if (scaleFactor != 0)
	                    {
	                        p.topMargin = ((Height / scaleFactor) - 568) / 2;
	                    }
	                }
                
	                if (mRequestedViewLayout == eDefautViewLayout)
	                {
	                    p.topMargin += offsetVal;
	                }

	                if(layout.getParent() != null)
	                    ((ViewGroup)layout.getParent()).removeView(layout);

	                ((CYWActivity)CYWUtil.GetInstance().GetContext()).addContentView(layout, p);
	                layout.dispatchConfigurationChanged(newConfig);
	            }

	            if (hudView != null)
	            {
	                hudView.dispatchConfigurationChanged(newConfig);
	            }

	            if (obj != null)
	            {
	                obj.OrientationChangeImp(newConfig, isPortrait);
	            }

	            ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnGLThread(new Runnable() {
	                public void run() 
	                {
	                    nativeOrientationChanged(isPortrait);
	                }
	            });

	            // For updating the HUD position on orientation change
	            if(mUpdateTimer != null)
	            {
	                mUpdateTimer.cancel(); // cancel it
	            }

	            timerRunning = true;
	            // Polls every 10 ms for up to 3 seconds until a view with id "PrimaryCurrency"
	            // exists, then tells native code to reposition the HUD and clears timerRunning so
	            // later ticks skip. Any earlier timer is cancelled first so only one poll runs,
	            // and DestroyView cancels it too.
	            mUpdateTimer = new CountDownTimer(3000, 10)
	            {
	                public void onTick(long millisUntilFinished)
	                {
	                    if(timerRunning)
	                    {
	                        CYWActivity ac = (CYWActivity)CYWUtil.GetInstance().GetContext();
	                        final CYWTextView slotStateView = ac.findViewById(ac.getResources().getIdentifier("PrimaryCurrency", "id", ac.getPackageName()));

	                        if(slotStateView != null)
	                        {
	                            ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
	                            {
	                                public void run()
	                                {
	                                    nativeHUDOrientationChanged();
	                                    timerRunning = false;
	                                }
	                            });
	                        }
	                    }
	                }

	                // One last check when the 3 seconds run out, in case no tick found the view.
	                public void onFinish()
	                {
	                    if(timerRunning)
	                    {
	                        CYWActivity ac = (CYWActivity)CYWUtil.GetInstance().GetContext();
	                        final CYWTextView slotStateView = ac.findViewById(ac.getResources().getIdentifier("PrimaryCurrency", "id", ac.getPackageName()));

	                        if(slotStateView != null)
	                        {
	                            ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable()
	                            {
	                                public void run() {
	                                    nativeHUDOrientationChanged();
	                                    timerRunning = false;
	                                }
	                            });
	                        }
	                    }
	                }
	            }.start();
	     }
    }
	   
	 protected void OrientationChangeImp(Configuration newConfig, boolean isPortrait)
	 {
	 }

	 /**
	  * Switches to sensor rotation only while dual orientation is enabled.
	  */
	 public static void EnableAutoRotate()
	 {
	    if (mEnableDualOrientation)
		{
	        ((CYWActivity) CYWUtil.GetInstance().GetContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	 }

	 /**
	  * Clears dual orientation, so later OrientationChanged and EnableAutoRotate calls do nothing,
	  * and locks the activity to sensor landscape.
	  */
	 public static void DisableAutoRotate()
	 {
		mEnableDualOrientation = false;
	 	((CYWActivity) CYWUtil.GetInstance().GetContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  //forcing landscape orientation
	 }

	 /**
	  * Stores the size and rebuilds childParams on the calling thread right away; only the
	  * subclass hook runs on the UI thread. In linear mode the params take the new width and
	  * height, otherwise they fill the parent.
	  */
	 public static void UpdateWebviewSize(int width, int height)
	 {
		Width = width;
		Height = height;
		if(mRequestedViewLayout == eLinearViewLayout)
        {
        	childParams = new RelativeLayout.LayoutParams(Width, Height);
        }
        else
        {
        	childParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

		((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() 
		{ 
			public void run()  
			{
         	   if(obj != null)
         	   {
         		   	obj.UpdateWebviewSizeImp();
         	   }
			} 
		});
	}

	 /**
	  * Same as DisableAutoRotate but locks to sensor portrait.
	  */
	 public static void DisableAutoRotateOnPortrait()
	 {
		 mEnableDualOrientation = false;
	 	((CYWActivity) CYWUtil.GetInstance().GetContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	 }
	 
	 protected void UpdateWebviewSizeImp()
	  {
	  }
}
