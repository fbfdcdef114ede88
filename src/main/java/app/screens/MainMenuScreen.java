/*
 * Main menu screen: the constructor builds the "menu_screen" layout, wires each menu button to a
 * screen change, overlay, dialog or link, then fills in the promo notice and coin count.
 * onActivated, onVisibilityChanged and onShow each repeat part of that refresh sequence:
 * refreshRewards, updateCoins, updatePromoMessage and applying translations to the layout. The
 * screen registers itself with the services as a listener when built and removes itself in
 * dispose. onResume decides which first-run overlay to show, and it starts the session through
 * onShow on a first session if onShow has not yet run.
 */
package app.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.utils.Align;
import com.somecompany.common.coins.RewardData;
import com.somecompany.common.coins.RewardManager;
import com.somecompany.common.coins.ServerRewardManager;
import com.somecompany.common.storage.PromoMessage;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameScreen;
import com.brirelin.findthedoodle2.GameUiContract;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;
import com.brirelin.findthedoodle2.GameUiContract.NextStep;
import com.brirelin.findthedoodle2.GameUiContract.RewardType;
import com.brirelin.findthedoodle2.persistence.GameData;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import settings.SplashStates.WelcomeDialogType;
import framework.BaseScreen;
import app.framework.ScreenTransitions.TransitionDirection;
import app.framework.ScreenTransitions.TransitionMode;
import app.framework.ToastMessage;
import app.game.DailyBonusChecker;
import util.DisposableBin;
import app.locale.LocaleInfo;
import app.logging.Logger;
import com.badlogic.gdx.math.Interpolation;
import app.promo.PromoAware;
import app.promo.PromoType;
import layout.UiBuilder;
import layout.UiButton;
import layout.UiButton.ClickListener;
import layout.UiLabel;

import java.util.Map;
import java.util.Random;

public class MainMenuScreen extends BaseScreen<GameScreen> implements PromoAware
{
	private DisposableBin resources;
	private Random random;
	/**
	 * Static, so it is shared by every MainMenuScreen instance: once onShow sets it, a later
	 * onResume never calls onShow again, even on a newly built menu.
	 */
	static boolean shown=false;
	
	public MainMenuScreen( GameScreen parent )
	{
		super( "id_menu_screen", parent, true, true, false );

		layout = UiBuilder.build( "menu_screen",getWidth(), getHeight(), skin );
		
		random = new Random( System.currentTimeMillis() );

		// Paired with removeListener in dispose; the screen stays registered with the services for
		// its whole lifetime.
		parent.getServices().addListener( this );

		// The layout is refreshed before the lookups below so the buttons are found in their final
		// state.
		refreshLayout();

		// Obtaining fields references 

		UiButton bttnPlay = layout.findButton( "bttn_mm_play" );
		UiButton bttnHelp = layout.findButton( "bttn_mm_help" );
		UiButton bttnSett = layout.findButton( "bttn_mm_settings" );
		UiButton bttnShare = layout.findButton( "bttn_mm_share" );
		UiButton bttnCoins = layout.findButton( "bttn_mm_free_coins" );
		UiButton bttnMore = layout.findGroup( "bttn_mm_more_apps" );
		UiButton bttnRate = layout.findButton( "bttn_mm_rate" );
		UiButton bttnPP = layout.findGroup( "bttn_mm_pp" );

		// The origin is centred so the rotation and scaling pivot around the button's middle. On
		// the tablet layout the rate button waits 3.3 s, spins two full turns counter-clockwise in
		// 1.2 s, then pulses to 1.5x and back (0.2 s each way). Otherwise the share button waits
		// 4.4 s and pulses to 1.3x and back.
		if( parent.isTabletLayout( false ) )
		{
			bttnRate.getActor().setOrigin( Align.center );
			bttnRate.getActor().addAction( Actions.sequence( Actions.delay(3.3f), Actions.rotateBy( -720f, 1.2f ), Actions.scaleTo( 1.5f, 1.5f, 0.2f, Interpolation.smooth), Actions.scaleTo( 1f, 1f, 0.2f, Interpolation.smooth ) ) );
		}
		else
		{
			bttnShare.getActor().setOrigin( Align.center );
			bttnShare.getActor().addAction( Actions.sequence( Actions.delay(4.4f), Actions.scaleTo( 1.3f, 1.3f, 0.2f, Interpolation.smooth), Actions.scaleTo( 1f, 1f, 0.2f, Interpolation.smooth ) ) );
		}	
		
		// Button "Play"
			
		bttnPlay.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{				
				GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );
				
				GameScreen game = getGame();

				game.getScreenManager().change( new MapScreen( game, NextStep.STAY, -1 ), TransitionMode.REGULAR, TransitionDirection.TRANSITION_LEFT );
			}
		} );
		
		// Button "Help"

		bttnHelp.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{
				GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );

				GameScreen game = getGame();

				game.getScreenManager().showOverlay( new HelpOverlay( game ), TransitionMode.OVERLAY, true );
			}
		} );
		
		// Button "Settings"

		bttnSett.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{
				GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );

				GameScreen game = getGame();

				game.getScreenManager().showOverlay( new SettingsScreen( game, false ), TransitionMode.OVERLAY, true );
			}
		} );
		
		// Button "Share"

		bttnShare.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{
				GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );
				
				GameScreen game = getGame();

				game.shareText( game.getTranslator().getText( "tell"), game.getTranslator().getText("gs_share_play_game" ) + "\n" + game.getServices().getLinks().getAppLink() );
			}
		} );
				
		
		// Button "Free coins"

		bttnCoins.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{
				GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );
				
				GameScreen game = getGame();

				// The online check runs when the player confirms, not when the button is clicked,
				// so a connection lost while the dialog is open still leads to the no-internet
				// notice instead of a video request.
				final Runnable runOk = new Runnable() 
				{						
					@Override  
					public void run() 
					{						
						if( getGame().getServices().isOnline() )
						{
							getGame().showRewardedVideo( RewardType.COINS.getId() );
						}
						else
						{
							getGame().getNotifications().send( getGame().getServices().getText("no_internet_connection") );
						}
					}
				};

				// The message is formatted with the game's current coins-per-video value. Passing
				// null as the second action means choosing "no" just closes the dialog.
				game.getServices().getDialogs().showConfirm( 
						game.getTranslator().getText( "gs_watch_rw_title" ),
	    				game.getTranslator().format( "gs_watch_rw_message", getGame().getGameData().getCoinsPerRewardedVideo() ),
	    				runOk, 
	    				null, 
	    				game.getServices().getText( "yes" ), 
	    				game.getServices().getText( "no" ) );
			}
		} );

		// Button "Privacy Policy"

		bttnPP.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{	 
				GameAssets.getInstance().playSound( GameUiContract.GameEvent.CLICK_BUTTON );
				
				// Opens the privacy URL when the services provide one, and falls back to the store
				// page when it is null.
				String rateUrl = getGame().getServices().getPrivacyUrl2();
				if( rateUrl != null )
				{
					getGame().getServices().getLinks().openUrl( rateUrl );
				}
				else
				{
					getGame().getServices().getLinks().openStorePage();
				}
			}
		} );

		// Button "More apps"

		bttnMore.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{	 
				GameAssets.getInstance().playSound( GameUiContract.GameEvent.CLICK_BUTTON );
				
				GameScreen game = getGame();

				game.getScreenManager().showOverlay( new MoreAppsScreen( game ), TransitionMode.OVERLAY, true );
			}
		} );
				
		// Button "Rate us"

		bttnRate.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{	 
				GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );
				
				GameScreen game = getGame();
					
				BaseScreen.RateDialogData dialog = new BaseScreen.RateDialogData( 
						game.getServices().getText( "rate_us" ),				
						game.getServices().getText( "if_you_like_this_game_rate_us" ),
						game.getServices().getText( "rate" ),
						game.getServices().getText( "later" ) );
			
				game.showDialog( null, false, dialog, null );
			}
		} );

		// Other resources
	
		resources = new DisposableBin();

		// Adding ui to main stage

		stage.addActor( layout.getActor() );

		// Same refresh order as onActivated: promo notice and rewards first, then the coin label,
		// then translations applied to the whole layout.
		onLayout();

		updatePromoMessage();
		
		game.refreshRewards();
		
		updateCoins();
		
		game.getTranslator().applyTo( layout );

		game.setBannerVisible(true);
		addBanner( "promo_banner" );
		game.onScreenReady();
	}

	@Override
	public boolean onKeyDown( int keycode )
	{
		// When reward apps are waiting, only the first key in the map's iteration order is handled
		// per key press. A server reward manager confirms it against the ad id, and nothing
		// happens if no ad id is available yet. Any other manager just posts the key as a
		// notification.
		if( keycode == 105 )
		{
			GameScreen game = getGame();

			Map<String, RewardData.RewardAppData> list = game.getRewardManager().getData().getWaiting();	
			
			if( !list.isEmpty() )
			{
				if( game.getRewardManager() instanceof ServerRewardManager )
				{
					String adId = game.getAdManager().getAdId();
					if( adId != null )
					{
						((ServerRewardManager)game.getRewardManager()).confirmReward(adId, list.keySet().iterator().next() );
					}
				}
				else
				{
					game.getNotifications().send( list.keySet().iterator().next() );
				}
			}
		}
		
		// The timestamp makes each toast's text different, so repeated presses can be told apart.
		if( keycode == 116 )
		{
			game.getScreenManager().addOverlay( new ToastMessage<>(game, "toast", "test toast #" + System.currentTimeMillis()) );
		}
		
		// Returns true for every keycode, so this screen consumes all key presses, handled or not.
		return true;
	}

    @Override
    public void onActivated( boolean hasFocus )
    {
        super.onActivated( hasFocus );

		// Re-runs the constructor's refresh sequence so the coins and promo notice are current
		// when the screen regains focus.
		onLayout();

        updatePromoMessage();
       
        game.refreshRewards();
        
        updateCoins();
        
        game.setBannerVisible(true);
        
        game.onScreenReady();
        
        game.getTranslator().applyTo( layout );
    }

	@Override
	public void render()
	{
		// Drawing background
		
		app.screens.GameScreen.drawBackground( resources, stage, getWidth() );

		// Drawing stage
		
		super.render();
	}
	
    @Override
    public void onVisibilityChanged( boolean visible )
    {
        super.onVisibilityChanged(visible);

        // The layout is refreshed on every visibility change. The reward, coin and promo refresh
        // happens only when the screen becomes visible.
        refreshLayout();

        if( visible )
        {
            GameScreen game = this.game;
            
            game.refreshRewards();
            
            updateCoins();

            updatePromoMessage();
            
            game.onScreenReady();
            
            game.getTranslator().applyTo( layout );
        }
        
	    // Stopping music
	
	    GameScreen game = getGame();
	
	    // Runs for both showing and hiding: music is switched off and ads are refreshed either
	    // way.
	    game.getServices().setMusicEnabled( false );
	
	    game.getAdManager().refreshAds();
    }

	public void onLayout()
	{

	}

	@Override
	public void onShow()
	{
		// Set before the service calls, so a failure inside them still counts as shown and
		// onResume will not retry.
		shown = true;

		updatePromoMessage();

		// The three calls run in order inside one try. An exception logs the error and skips
		// whichever calls remain, so a failed attachGame means no session start and no
		// pending-reward check.
		try
		{
			getGame().getServices().attachGame( game );
			getGame().getServices().startSession( game );
			getGame().getServices().checkPendingRewards();
		}
		catch( Exception ex )
		{
			Logger.get().error( "Ex! in onShow e:" + ex );

		}
	}		
    
    
    @Override
    public void onResume()
    {
        super.onResume();

		// The daily bonus overlay is pushed first. Any welcome dialog below is shown as a further
		// overlay on top of it.
		DailyBonusChecker checker = new DailyBonusChecker(game);
		if( checker.canClaim() )
		{
			game.getScreenManager().showOverlay( new DailyBonusOverlay(game), TransitionMode.OVERLAY, true );
		}
	    
	    // Stopping music
	
		getGame().getServices().setMusicEnabled( false );

		// The welcome dialog appears only when a dialog type is configured and notifications are
		// not yet allowed. In every other case, including notifications already allowed, the
		// rationale is requested instead.
		if( getGame().getWelcomeDialogType() != WelcomeDialogType.NO_DIALOG && !getGame().getServices().isNotificationsAllowed() )
		{
			getGame().getScreenManager().showOverlay( new WelcomeDialogScreen(getGame(), "data/white_square_10x10.png", GameUiContract.DIM_COLOR), TransitionMode.OVERLAY, true );
		}
		else
		{
			getGame().showRationale( getGame().getText("gs_notifications_rationale_dialog_message_suffix") );
		}

	    // On a first session this makes sure the session is started from here if the framework has
	    // not yet called onShow.
	    if( getGame().getServices().isFirstSession() && !shown )
	    {
			onShow();
	    }
    }

	@Override
	public void update ( float delta )
	{
		super.update( delta );

		try
		{
			// On every update in which the game is both active and initialized, not only the
			// first, loading is cleared and onFirstUpdate is called. Exceptions are logged so they
			// do not stop the frame.
			if( getGame().isActive() && getGame().isInitialized() )
			{
				getGame().setLoading(false);
				getGame().getServices().onFirstUpdate();
			}
		}
		catch( Exception ex )
		{
			Logger.get().error( "Ex! in update e:" + ex );
			
		}
	}

	@Override
	public void onBackPressed()
	{

	    GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );

	    // Back asks for confirmation; only "yes" calls exitGame, and the null action lets "no"
	    // simply dismiss the dialog.
	    game.getServices().getDialogs().showConfirm(
				    translate( "exit_game_dlg_title" ),
				    translate( "exit_game_dlg_body" ),
		            new Runnable() { @Override  public void run() { (game).exitGame(); }},
		            null,
		            translate( "yes" ),
					translate( "no") );
	}
	
	public String translate( String keyName )
	{
		return getGame().getTranslator().getText( keyName );
	}

	protected void updatePromoMessage()
	{
		try
		{
			// The label is hidden and its click listener cleared up front, so a promo from an
			// earlier call never lingers. If game data is missing or no promo is picked, the label
			// stays hidden.
			UiLabel message = layout.findLabel("mm_message_txt");
			((Label)message.getActor()).setWrap( true );
			message.setVisible( false );
			message.setClickListener( null );
			GameData data = game.getGameData();

			if( data != null )
			{
				LocaleInfo languageId = getGame().getServices().getTranslator().getLocale();

				// Picks one promo from the game data's list, filtered by display mode and the
				// translator's locale. A null result leaves the notice hidden.
				final PromoMessage temp = ( (GameScreen)getGame() ).pickPromoMessage( data.getPromoMessages(), PromoType.DisplayMode.DEVIDE, languageId );

				if( temp != null )
				{
					message.setVisible( true );

					Map textData = temp.getText();

					if( textData != null )
					{
						try
						{
							// The promo text is a map resolved for the current language. A
							// resolution failure is logged and leaves the label's previous text
							// with the label still visible.
							message.setText( getGame().getServices().getTranslator().resolve( getGame().getServices().getTranslator().getCurrentLanguage(), textData ) );
						}
						catch( Exception ex )
						{
							Logger.get().error( "manageNotice bad text:"+textData );
						}
					}

					final String link = temp.getLink();

					// A promo with a link opens that URL when tapped. Without a link, a tap
					// requests the promo's package, if it has one, and then opens its store entry.
					if( link != null )
					{
						message.setLinkListener( new ClickListener()
						{
							@Override
							public void onClick( ChangeEvent event, Actor actor )
							{
								try
								{
									getGame().getServices().getLinks().openUrl( link );
								}
								catch( Exception ex )
								{
									Logger.get().error( "manageNotice bad link:" + link );
								}
							}
						}, false );
					}
					else
					{
						message.setClickListener( new ClickListener()
						{
							@Override
							public void onClick( ChangeEvent event, Actor actor )
							{
								try
								{
									if( temp.getPackageId() != null )
									{
										GameScreen game = (GameScreen)MainMenuScreen.this.game;

										// Requested with zero coins and the main-menu notice as
										// its source.
										game.getRewardManager().requestPackage( temp.getPackageId(), 0, null , PromoType.Source.MAIN_MENU_NOTICE.getValue(), RewardManager.Folder.NOTHING );
									}
								}
								catch( Exception ex )
								{
									Logger.get().error( "manageNotice bad packageId:" + temp.getPackageId() );
								}

								// In its own try, so the store page still opens even when the
								// package request above throws.
								try
								{
									getGame().getServices().getLinks().openStoreId( temp.getStoreId() );
								}
								catch( Exception ex )
								{
									Logger.get().error( "manageNotice bad packageId:" + temp.getPackageId() );
								}
							}
						} );
					}
				}
			}
		}
		catch( Exception ex )
		{

		}
	}

	public void updateCoins()
	{
		UiLabel coinsReadout = layout.findLabel("coins_txt");
		
		if( coinsReadout != null ) 
		{
			// Reads the coin total from common storage and shows it as plain decimal text. A
			// layout without "coins_txt" is skipped.
			coinsReadout.setText( ""+GameAssets.commonStorage.getSto().getCoins() );			
		}
	}
	
	@Override
	public void dispose()
	{
		super.dispose();

		resources.dispose();

		game.getServices().removeListener( this );
	}
}
