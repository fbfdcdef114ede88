/*
 * Pause overlay with settings, resume and menu buttons. Settings opens as an overlay on top of
 * this screen. Resume and back both close the pause screen. Menu switches to the map screen and
 * resets the game's pause state. The constructor shows the promo banner and reports the screen
 * ready, and rewards are refreshed whenever the screen becomes visible.
 */
package app.screens;

import framework.BaseScreen;
import app.framework.ScreenTransitions.TransitionDirection;
import app.framework.ScreenTransitions.TransitionMode;
import util.DisposableBin;
import layout.UiBuilder;
import layout.UiButton;
import layout.UiButton.ClickListener;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameScreen;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;
import com.brirelin.findthedoodle2.GameUiContract.NextStep;

public class PauseScreen extends BaseScreen<GameScreen>
{
	private DisposableBin 					resources;
	
	public PauseScreen( GameScreen parent )
	{
		super( "id_pause_screen", parent, true, true, false );

		// Building UI

		layout = UiBuilder.build( "pause_screen", getWidth(), getHeight(), skin );
		
		// Obtaining fields references

		UiButton bttnSetts = layout.findButton( "bttn_pause_settings" );
		UiButton bttnResum = layout.findButton( "bttn_pause_resume" );
		UiButton bttnMenus = layout.findButton( "bttn_pause_menu" );

		// Button "Settings"

		bttnSetts.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{
				GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );
				
				GameScreen game = getGame();
				
				game.getScreenManager().showOverlay( new SettingsScreen( game, true ), TransitionMode.OVERLAY, true );
			}
		} );

		// Button "Resume"
		
		bttnResum.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{
				// Resume shares the back action, so it plays the click sound and closes this
				// screen.
				onBackPressed();
			}
		} );
		
		// Button "Menu"
		
		bttnMenus.setClickListener( new ClickListener()
		{
			@Override
			public void onClick( ChangeEvent event, Actor actor )
			{
				GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );

				GameScreen game = getGame();
				
				// The map screen slides in from the right, the opposite direction to the main
				// menu's Play. The pause state is reset only after the change is requested.
				game.getScreenManager().change( new MapScreen( game, NextStep.STAY, -1  ), TransitionMode.REGULAR, TransitionDirection.TRANSITION_RIGHT );

                game.resetPauseState();
			}
		} );
		
		resources = new DisposableBin();

		stage.addActor( layout.getActor() );

        parent.getTranslator().applyTo( layout );
        
        // Banner visibility is switched on before the banner is added and the screen reported
        // ready.
        parent.setBannerVisible(true);
        addBanner( "promo_banner" );
        parent.onScreenReady();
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
        super.onVisibilityChanged( visible );

        // Rewards are refreshed only when the pause screen becomes visible, not when it is hidden.
        if( visible )
        {
            game.refreshRewards();
        }
    }

    @Override
	public void onBackPressed()
	{		
		GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );

		// Closes only this overlay, returning to whatever screen lies beneath it.
		game.getScreenManager().closeScreen( this, true );
	}	

    @Override
	public void dispose()
	{
		super.dispose();

		resources.dispose();
	}
}
