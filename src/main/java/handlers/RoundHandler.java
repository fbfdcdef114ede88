package handlers;

/**
 * The rate-us and tell-friends prompts: whether one may show now, and what the player answered.
 */
public interface RoundHandler {
	void onLikeItRateLater();

	void onLikeItRateDismissed();

	void onTellLater();

	void onTellDismissed();

	boolean canShowLikeItRate(boolean endgame);

	boolean canShowTell(boolean endgame);

	void onRoundSkip();
}
