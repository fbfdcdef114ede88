package framework;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.brirelin.findthedoodle2.GameAssets;

import assets.ScreenSize;
import config.BaseGameScreen;
import layout.UiGroup;

/**
 * Base of every screen and overlay. The stage shows the design frame (ScreenSize, 1080x1920 at
 * FHD) extended to the window's aspect, with the camera centred on the frame: the visible x range
 * is [-getWidth()/2, width + getWidth()/2], and the same for y. The screen manager drives the
 * hooks.
 */
public abstract class BaseScreen<G extends BaseGameScreen<?, ?, ?>> {

	/** The four strings of the rate-us dialog. */
	public static class RateDialogData {
		public final String title, message, rateLabel, laterLabel;

		public RateDialogData(String title, String message, String rateLabel, String laterLabel) {
			this.title = title;
			this.message = message;
			this.rateLabel = rateLabel;
			this.laterLabel = laterLabel;
		}
	}

	/** The tell-your-friends dialog and the text it shares. */
	public static class TellFriendsDialogData {
		public final String title, message, tellLabel, laterLabel, shareTitle, shareText;

		public TellFriendsDialogData(String title, String message, String tellLabel, String laterLabel,
				String shareTitle, String shareText) {
			this.title = title;
			this.message = message;
			this.tellLabel = tellLabel;
			this.laterLabel = laterLabel;
			this.shareTitle = shareTitle;
			this.shareText = shareText;
		}
	}

	protected G game;
	protected Stage stage;
	protected SpriteBatch batch;
	protected UiGroup layout;
	protected Skin skin;
	protected Padding padding;

	private final boolean inputEnabled, backEnabled, clearFirst;
	private final float frameWidth, frameHeight;
	private boolean active;

	/**
	 * @param id the screen's name; nothing reads it
	 * @param takesInput the manager routes input to this screen while it is on top
	 * @param handlesBack BACK and ESC reach onBackPressed
	 * @param clearFirst the screen clears the window before it draws
	 */
	protected BaseScreen(String id, G game, boolean takesInput, boolean handlesBack, boolean clearFirst) {
		this.game = game;
		this.inputEnabled = takesInput;
		this.backEnabled = handlesBack;
		this.clearFirst = clearFirst;
		frameWidth = ScreenSize.width;
		frameHeight = ScreenSize.height;
		batch = new SpriteBatch();
		stage = new Stage(new ExtendViewport(frameWidth, frameHeight, new OrthographicCamera()), batch);
		skin = GameAssets.getInstance().getUiSkin();
		padding = new Padding();
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	protected BaseScreen(G game, boolean takesInput, boolean handlesBack, boolean clearFirst) {
		this(null, game, takesInput, handlesBack, clearFirst);
	}

	public G getGame() {
		return game;
	}

	public Stage getStage() {
		return stage;
	}

	public SpriteBatch getBatch() {
		return batch;
	}

	public boolean isInputEnabled() {
		return inputEnabled;
	}

	public boolean isBackEnabled() {
		return backEnabled;
	}

	public boolean isClearFirst() {
		return clearFirst;
	}

	/** Visible width beyond the design frame (0 when the window has the frame's aspect). */
	public float getWidth() {
		return stage.getViewport().getWorldWidth() - frameWidth;
	}

	/** Visible height beyond the design frame. */
	public float getHeight() {
		return stage.getViewport().getWorldHeight() - frameHeight;
	}

	public void render() {
		stage.draw();
	}

	public void update(float delta) {
		stage.act(delta);
	}

	public void onBackPressed() {
	}

	/** Gets window coordinates (y down) of a touch the stage did not handle. */
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	/** Gets every key but BACK and ESC that the stage did not handle. */
	public boolean onKeyDown(int keycode) {
		return false;
	}

	/** True while this screen is the top of the stack. */
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	/** Called right after setActive(true); returned is true when the screen above was closed. */
	public void onActivated(boolean returned) {
	}

	public void onVisibilityChanged(boolean visible) {
	}

	/** Called once, when the screen is first pushed. */
	public void onShow() {
	}

	/** Called on the top screen after its first activation and on app resume. */
	public void onResume() {
	}

	/** Called when the screen is removed or replaced. */
	public void onHide() {
	}

	/** Called on app pause for every stacked screen; isTop tells the top one. */
	public void onStackChanged(boolean isTop) {
	}

	public void dispose() {
		stage.dispose();
		batch.dispose();
	}

	/** Stand-in: the banner slot of the layout; there are no banner ads here. */
	public void addBanner(String name) {
	}

	/** Sets the layout's label labelId to the translation of key. */
	public void setText(String labelId, String key) {
		layout.findLabel(labelId).setText(game.getText(key));
	}

	/** Fits the stage to the current window again: frame centred, margins recomputed. */
	public void refreshLayout() {
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	public void resize(int width, int height) {
		stage.getViewport().update(width, height, false);
		stage.getCamera().position.set(frameWidth / 2f, frameHeight / 2f, 0);
		stage.getCamera().update();
	}
}
