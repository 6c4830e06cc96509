/*
 * Extends BaseScreen with this game's components, layout sizes, settings storage and ad routing.
 * initLayout turns the screen size and two images into size strings, restores the nickname from
 * the "_sett" record, sets the "adson" flag and starts the ticker. showViewWithAd intercepts each
 * view change and runs high-score and menu side effects. While "adson" is non-empty, it also
 * reroutes the change to the ad view, with pendingView remembering where to go afterwards.
 * onSettingChanged stores and saves changed settings.
 */
import game.GameController;
import app.engine.base.core.AdView;
import app.engine.base.core.BaseScreen;
import app.engine.base.core.GameScreen;
import app.engine.base.core.TextInput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public class MIDletEntry extends BaseScreen
{	
	/**
	 * Published as "hstag" at the end of initLayout.
	 */
	private static String hsTag = "cowboy";
	/**
	 * View to open when the ad flow returns; NO_VIEW when nothing is pending.
	 */
	private int pendingView = NO_VIEW;
	  
	
	// Extend this method to show ads
	protected final void showViewWithAd( int viewId, int fromViewId )
	{
		  // Load facebook icon
		  Image i = loadImage("/facebook.png", true);
		  if (i == null)
			  setString(  "bravo.facebook.url", "", true);
		  
		  if ( viewId == getInt( "view.update-highscore", 0 ) )
		  {
			    		GameController.clearHighScore();		    		
		  }

		  if ( viewId == getInt( "view.submit-highscore", 0 ) )
		  {
				
				GameController.saveHighScore();
				
		  }
		    
		  if ( viewId == getInt( "view.main", 0 ) )
		    	setMenuVisible( false );
		    
		  /**
		   *  Ad logic, only if ad campaign is active ( see semaphore "adson" )
		   **/
		  int newviewId = viewId;
		  // initLayout sets "adson" to "true", which enables this branch.
		  if ( getString( "adson", "" ).length() > 0 )
		  {			  		
			  // A pending view means this call returns from the ad flow. The stored view replaces
			  // the requested one and is cleared, so the next change starts fresh. When AdView is
			  // not ready, showView(AD_VIEW_ID) is called before super receives the stored view.
			  if ( pendingView != NO_VIEW )	// showing ad screen  ( if available )
		    	{
		    		// From ad screen go to selected view
		    		newviewId = pendingView;
		    		pendingView = NO_VIEW;
		    		
		    		if ( !AdView.isReady() )   // no ad avaialable
		    		{	
		    			showView( AD_VIEW_ID );
		    		}
		    	}
		    	else
		    	{
		    		pendingView = NO_VIEW;
		    		
		    		// Showing main menu
		    		if ( viewId == getInt( "view.main", 0 ) )
		    		{
		    			pendingView = viewId;
		    			setString(  "dyn.view-after-ad", lookupString("view.main" ), true  );
		    		}
		    		
		    		if ( viewId == AD_VIEW_ID)
		    			if ( (fromViewId != getInt( "view.splash", 0 )) && 
		    					(fromViewId != getInt( "view.promo", 0 ))	)
		    			{
		    				// Opening the ad view from anywhere other than splash or promo sets
		    				// the pending view to -1, which is NO_VIEW ("Hide ad"), so no ad loads
		    				// and "-1" (back) is stored as the view after the ad.
		    				pendingView = -1;	// Hide ad
		    				setString(  "dyn.view-after-ad", "-1", true  );
		    			}
		    	
		    		// Entering a view, workflow determine if the ad appears or not: 
		    		// pendingView != NO_VIEW -> ad appears
		    		
		    		if ( pendingView != NO_VIEW )
		    		{		    		
		    			newviewId = getInt( "view.ad", 0 );
		    			
		    			AdView.load();    			
		    			if ( AdView.getState() != 2 )
		    			{
		    				// Give the ad some time to load
			    			try
			    			{	    				
			    				Thread.sleep(2500);
			    			}
			    			catch (Exception e)
			    			{	    				
			    			}
			    			
		    			}
		    		}			    
		    	}
		  }
		  
	
		// newviewId equals viewId unless the ad branch replaced it.
		super.showViewWithAd(newviewId, fromViewId );
	}
	
	
	/**
	 * Names must match exactly. "app.result" and "app.game" both build a plain GameController,
	 * while "app.level" uses its factory; any unmatched name falls through to BaseScreen. A null
	 * name throws NullPointerException at the first compareTo.
	 */
	public final GameScreen createComponent( String className )
	{
		GameScreen scr = null;
		
		// Create your custom screen components here
		if ( className.compareTo( "app.menu-item" ) == 0 )
		{
			scr = new ChoiceMenuItem();
		}
		else if ( className.compareTo( "app.menu-bg" ) == 0 )
		{
			scr = new MenuBackground();
		}
		else if ( className.compareTo( "pharo.ex.textinput" ) == 0 )
		{
			scr = new TextInput();
		}
		else if ( className.compareTo( "app.result" ) == 0 )
		{
			scr = new GameController();
		}
		else if ( className.compareTo( "app.game" ) == 0 )
		{
			scr = new GameController();
		}
		
		else if ( className.compareTo( "app.facebook" ) == 0 )
		{
			scr = new FacebookComponent();
		}
		
		else if ( className.compareTo( "pharo.ad" ) == 0 )
		{
			scr = new AdView();
		}
		
		else if ( className.compareTo("app.level") == 0 )
		{
			scr = GameController.createController();
		}
		
		if ( scr == null )
			scr = super.createComponent(className);
		
		return scr;
	}

	public final void initLayout()
	{
		super.initLayout();

		int w;
		int h;
		
		w = screenWidth;
		h = screenHeight;
		
		// Percentage keys in steps of 10 with integer division: a width of 240 gives szw-30 = 72
		// and szw-100 = 240.
		for (int s = 10; s <= 100; s += 10  )
		{		
			setString( "szw-" + s, "" + ( w * s ) / 100, false );					
		}
		for (int s = 10; s <= 100; s += 10  )
		{		
			setString( "szh-" + s, "" + ( h * s ) / 100, false );					
		}
		
		setString( "sz-full-h", "" + fullHeight, false );
		
		Image header = loadImage("/top_header.png", true);
		
		setString( "sz-header-w", "" + header.getWidth(), false );
		setString( "sz-header-h", "" + header.getHeight(), false );
		
		setString( "sz-body-x", "4", false );			
		// The body is inset 4 pixels on each side and starts one pixel below the header: on 240 by
		// 320 with a 30-pixel header, sz-body-w = 232, sz-body-y = 31 and sz-body-h = 288.
		setString( "sz-body-w", "" + ( screenWidth - ( getInt( "sz-body-x", 0 ) << 1 ) ), false );
		setString( "sz-body-y", "" + ( header.getHeight() + 1 ), false );
		setString( "sz-body-h", "" + ( screenHeight - getInt( "sz-body-y", 0 ) - 1 ), false );
		
		setString( "sz-menu-y", "" + ( header.getHeight() + getMenuOffset() ), false );

		Image img = loadImage("/menu_bg.png", true);
		
		// Centres the menu background horizontally; its height minus 2 becomes sz-menubottom.
		setString( "sz-menu-x", "" + (screenWidth / 2 - img.getWidth()/2), false );
		setString( "sz-menu-w", "" + img.getWidth(), false );
		setString( "sz-menu-h", "" + img.getHeight(), false );
		setString( "sz-menubottom", "" + ( getInt( "sz-menu-h", 0 ) - 2), false );
		setString( "sz-menufull-h", "" + (screenHeight - img.getHeight() - getMenuOffset() ) , false );
		setString( "sz-menumain-y", "" + getMenuOffset(), false );
		setString( "sz-menumainfull-h", "" + ( screenHeight - getInt("sz-menumain-y", 0 ) - getMenuOffset() ), false );
		
		setString( "sz-ad-x", "0", false );
		setString( "sz-ad-h", "" + loadImage("/menu_bg.png", false).getHeight() , false );
		setString( "sz-ad-w", "" + screenWidth, false );
		// The ad strip is as tall as menu_bg.png and sits flush with the bottom, because szh-100
		// equals the screen height.
		setString( "sz-ad-y", "" + ( getInt( "szh-100", 0 ) - getInt( "sz-ad-h", 0 ) ), false );
		
		setString( "sz-hs-h", "" + ( getInt( "sz-body-h", 0 ) - getInt( "sz-ad-h", 0 ) ), false );
		
		byte[] data;
		// With no "_sett" record yet, an empty nickname is stored and saved, which creates the
		// record; if readUTF fails, hs.nickname is left unset.
		if ( (data = loadBytes( storeName + "_sett" , 1  )) == null )
		{
			setString( "hs.nickname", "", false );
			saveNickname();
		}
		else
		{			
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream( bais );
			try 
			{ 
				String nick = dis.readUTF();				
				setString( "hs.nickname", nick, false );
			}
			catch (Exception e)
			{
			}
		}
		
		try
		{
			  // Any "_cache" record enables resuming; its contents are not read here.
			  if ( (data = loadBytes( storeName + "_cache" , 1  )) != null )
			  {
				  setString( "game.resume", "true", true );
				  setString( "game.no-resume", "", true );				  
			  }
		}
		catch (Exception e)
		{
			
		}
			
		
		setMenuVisible( true );
		setString( "adson", "true", true );
		
		setString( "hstag", hsTag, true );
		
		startTicker( 100 );
	}
	
	protected final void onSettingChanged( String key, String value )
	{
		// Vibration and sound both save all settings and map "on" to item-select "1" and any other
		// value to "2"; only turning vibration on calls vibrate(1000).
		if (key.compareTo( "sys.vibration")  == 0 )
		{
			setString(key, value , false );
			saveNickname();
			
			if (value.compareTo( "on") == 0 )
			{
				setString( "vibration.item-select", "1", false );
				
				vibrate(1000);
			}
			else
				setString( "vibration.item-select", "2", false );			
		}
		else if ( key.compareTo( "sys.sound" )  == 0 )
		{
			setString(key, value , false );
			saveNickname();
			
			if (value.compareTo( "on") == 0 )
			{
				setString( "sound.item-select", "1", false );
			}
			else
				setString( "sound.item-select", "2", false );
		}
		else if ( key.compareTo("hs.nickname")  == 0 )
		{
			setString(key, value, false);
			saveNickname();
		}
		
		// Runs for every key, including keys not handled above.
		super.onSettingChanged(key, value);
		
	}
	
	private static void saveNickname()
	{	
		// Other settings are flushed first. The nickname is then written with writeUTF, the format
		// initLayout reads back, and any write error is dropped.
		flushSettings();
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos );
		try 
		{
			dos.writeUTF(MIDletEntry.getString( "hs.nickname", "" ) ) ;
			saveBytes(storeName + "_sett", baos.toByteArray() );
		}
		catch (Exception e) 
		{
			
		}
	}
	
}
