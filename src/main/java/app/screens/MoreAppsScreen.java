/*
 * Overlay that lists coins-for-apps offers in a vertically scrolling table. Each offer becomes a
 * row with its name, description and an icon loaded through an ImageLoader, followed by a
 * delimiter row. Tapping a row requests the offer's reward package, refreshes rewards, rebuilds
 * the list and opens the app's store entry. The list is rebuilt from current service data on
 * construction, on becoming visible and after a claim, each time clearing the table first.
 */
package app.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.ravalex.template.TemplateDefaults;
import com.somecompany.common.coins.CoinsOffer;
import com.somecompany.common.coins.RewardManager;
import com.brirelin.findthedoodle2.GameAssets;
import com.brirelin.findthedoodle2.GameScreen;
import com.brirelin.findthedoodle2.GameUiContract.GameEvent;
import com.brirelin.findthedoodle2.ScreenLayout;

import framework.BaseScreen;
import util.DisposableBin;
import app.images.ImageCallback;
import app.images.ImageLoader;
import app.logging.Logger;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import app.promo.PromoType;
import assets.ScreenSize;
import layout.UiBuilder;
import layout.UiButton;
import layout.UiButton.ClickListener;
import layout.UiGroup;
import layout.UiImage;
import layout.UiLabel;

import java.util.List;

public class MoreAppsScreen extends BaseScreen<GameScreen>
{
	private DisposableBin resources;
	/**
	 * The table inside the scroll pane. rebuildList owns its contents and clears them on every
	 * rebuild.
	 */
	private Table appList;

    private ImageLoader imageLoader;
	
	public MoreAppsScreen( GameScreen parent )
	{
		super( "id_moreapps_screen", parent, true, true, false );

		// Main screen group

		layout = UiBuilder.build( "moreapps_screen",getWidth(), getHeight(), skin );

		layout.findGroup("bttn_back").setClickListener(new ClickListener()
		{
			@Override
			public void onClick(ChangeEvent event, Actor actor)
			{
				onBackPressed();
			}
		});

		appList = new Table();
		appList.top().left();

        imageLoader = new ImageLoader( getGame().getServices().getImageCache(), getGame().getServices().getNetwork() );

		// The list is filled before the scroll pane exists; the table can be populated
		// independently of its pane.
		rebuildList();

		Vector3 lu = GameAssets.getInstance().getLayoutManager().createPlacement( "scroll_moreapps_lu", 0, 0, null );
		Vector3 rb = GameAssets.getInstance().getLayoutManager().createPlacement( "scroll_moreapps_rb", 0, 0, null );

		// The two placements are offset by half the screen size, so they are given relative to the
		// screen centre. For example, on an 800x480 screen the corners (-300,200) and (300,-220)
		// become (100,440) and (700,20).
		lu.add( getWidth()/2, getHeight()/2, 0 );
		rb.add( getWidth()/2, getHeight()/2, 0 );

        // ScrollPane method

		ScrollPane scroll = new ScrollPane( appList, GameAssets.getInstance().getUiSkin() );
		scroll.setFadeScrollBars( true );
		// Horizontal scrolling is disabled and vertical scrolling kept.
		scroll.setScrollingDisabled( true, false );
        // The bottom edge is raised to at least START_Y. Continuing the example, if START_Y is no
        // more than 20 the pane spans 600 wide by 420 high.
        float bottom = Math.max( rb.y, ScreenSize.START_Y );
        scroll.setBounds( lu.x, bottom, rb.x - lu.x, lu.y - bottom );

		((Group)layout.getActor()).addActor( scroll );

		stage.addActor( layout.getActor() );

        // Pushed behind the layout's other children so the back button and header draw over the
        // list.
        scroll.toBack();

		resources = new DisposableBin();

		setText( "more_apps_lbl_txt", "moreapps_screen_header" );

		parent.getTranslator().applyTo( layout );

		refreshLayout();
	}

    /**
     * Each delimiter is laid out against the full screen and added as a row of its own.
     */
    private void addDelimiter()
    {
        UiButton delimiter = UiBuilder.buildItem( "promo_item_delimiter", 0 );

        delimiter.configure( 0, 0, 1, 1, true, false, 0, 0, false, false, 0, 0, false, false, false, false );
        delimiter.layout( ScreenSize.START_X, ScreenSize.START_Y, getWidth(), getHeight(), skin );

        appList.add(delimiter.getActor());
        appList.row();
    }

    private void claimReward(final CoinsOffer reward )
    {
        // The package request carries the offer's coin amount and name, with the apps-list source.
        // Rewards are then refreshed and the list rebuilt before the store opens, so the list
        // reflects the claim when the player returns.
        game.getRewardManager().requestPackage(reward.getPackageId(), reward.getCoins(), reward.getName(), PromoType.Source.COINS_FOR_APPS_LIST.getValue(), RewardManager.Folder.NOTHING );

        game.refreshRewards();

        rebuildList();

        game.getServices().getLinks().openStoreId( reward.getStoreId() );
    }

    /**
     * The text is set before configure and layout so the layout pass works with the new text.
     */
    private void setTextAndLayout( UiLabel template, String text )
    {
        template.setText(text);
        template.configure(0, 0, 1, 1, true, false, 0, 0, false, false, 0, 0, false, false, false, false);
        template.layout(ScreenSize.START_X, ScreenSize.START_Y, getWidth(), getHeight(), skin);
    }

	@Override
	public boolean onKeyDown( int keycode )
	{
		// Key handling only exists on desktop. There, keycode 105 refreshes rewards and rebuilds
		// the list only when rewards are waiting, and every keycode is logged and consumed. On
		// other platforms it returns false.
		if( Application.ApplicationType.Desktop == Gdx.app.getType() )
		{
			if( keycode == 105 && !game.getRewardManager().getData().getWaiting().isEmpty() )
			{
				game.refreshRewards();

				rebuildList();
			}

			Logger.get().debug( "keyTypedImpl keycode:" + keycode );

			return true;
		}

		return false;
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

		// Rebuilding on becoming visible picks up offers whose state changed while the player was
		// away.
		if( visible )
		{
			game.refreshRewards();

			rebuildList();
		}
	}

	@Override
	public void onBackPressed()
	{
		GameAssets.getInstance().playSound( GameEvent.CLICK_BUTTON );

		game.getScreenManager().closeScreen( this, true );
	}

    public void rebuildList()
    {
        // Removes every earlier row, delimiters included, before adding fresh ones.
        appList.clearChildren();

        final List<CoinsOffer> appsList = getGame().getServices().getCoinsForApps( true, true, true );

        for( final CoinsOffer promo : appsList )
        {
            UiGroup item = UiBuilder.buildItem( "promo_item", 0 );

            setTextAndLayout( item.findLabel("promo_item_name_txt"), promo.getName() );

            setTextAndLayout( item.findLabel("promo_item_desc_txt"), promo.getDescription() );

            UiGroup icon = item.findGroup( "icon" );

            // Offers without an icon keep the template's image. A loading failure is logged and
            // the row is still added.
            if( promo.getIcon() != null )
            {
                try
                {
                    // The callback writes into the first child of the "icon" group, which must be
                    // a UiImage wrapping an Image.
                    imageLoader.load("data/promo/", TemplateDefaults.DEFAULT_PROMO_FOLDER, promo.getIcon(), promo.getIconUrl(), new ImageCallback((Image) ((UiImage) icon.getChild(0)).getActor(), null));
                }
                catch( Exception ex )
                {
                    Logger.get().error("Ex! in rebuildList pgs appName:"+ promo.getName()+" e:"+ex );
                }
            }

            // Applied above and below each row; rows get no horizontal padding.
            int padding = ScreenLayout.getInstance().getPadding( false );

            Cell cell = appList.add( item.getActor() );
            cell.pad( padding, 0, padding, 0 ).center();

            // The listener captures this loop's offer, so each row claims its own reward.
            item.setClickListener(new ClickListener()
            {
                @Override
                public void onClick(ChangeEvent event, Actor actor)
                {
                    GameAssets.getInstance().playSound(GameEvent.CLICK_BUTTON);

                    claimReward(promo);
                }
            });

            appList.row();

            // Every offer, including the last, is followed by a delimiter.
            addDelimiter();
        }
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // Disposing all stuff

        if( resources != null )
        {
            resources.dispose();
        }
    }
}
