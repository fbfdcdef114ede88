/*
 * Shared UI constants: game modes, difficulties, reward types, level phases, game events and
 * states, plus two colors and the initial-coins accessor. The enums that carry ids, labels or
 * codes each have a lookup that scans values() and returns a given default, or null, when nothing
 * matches. GameScreen turns integer reward ids and event codes into enum values through these
 * lookups.
 */
package com.brirelin.findthedoodle2;

import com.badlogic.gdx.graphics.Color;

import settings.SplashStates;

public interface GameUiContract extends SplashStates {
	public enum GameMode {
		TIMED(		0, "timed"	),
		NONSTOP(	1, "nonstop");
		
		private GameMode(int id, String label) {
			this.id = id;
			this.label = label;
		}

		int id;
		String label;

		/**
		 * The match is exact and case-sensitive; a null or unknown label returns default_.
		 */
		public static GameMode fromLabel(String label, GameMode default_) {
			for(GameMode mode: values()) {
				if(mode.getLabel().equals(label)) {
					return mode;
				}
			}
			return default_;
		}
		public String getLabel() {
			return label;
		}
	}
	
	public enum NextStep {
		STAY,
		GOTO_NEXT,
		REWERT,
	}
	Color DIM_COLOR = new Color(0,0,0,0.25f);
	Color WHITE = new Color(1,1,1,1);

	public enum Difficulty {
		PRIMITIVE(	-2, 	"primitive"		),
		VEASY(		-1, 	"veasy"	),
		EASY(		0, 	"easy"		),
		NORMAL(		1, 	"normal"	),
		HARD(		2, 	"hard"		),
		VHARD(		3, 	"vhard"		),
		UNREAL(		4, 	"unreal"	);
		
		private Difficulty(int id, String label) {
			this.id = id;
			this.label = label;
		}

		int id;
		String label;

		/**
		 * Ids run from -2 to 4, with EASY at 0. toString returns the lowercase label, so string
		 * concatenation shows "easy" rather than EASY.
		 */
		public static Difficulty fromId(int id, Difficulty default_) {
			for(Difficulty difficulty: values()) {
				if(difficulty.getId() == id) {
					return difficulty;
				}
			}
			return default_;
		}
		public int getId() {
			return id;
		}
		public String toString() {
			return label;
		}
	}
	public enum RewardType {
		COINS(0);
		
		private RewardType(int id) {
			this.id = id;
		}

		int id;

		/**
		 * COINS, with id 0, is the only value. GameScreen passes a null default, so any other id
		 * grants nothing.
		 */
		public static RewardType fromId(int id, RewardType default_) {
			for(RewardType type: values()) {
				if(type.getId() == id) {
					return type;
				}
			}
			return default_;
		}
		public int getId() {
			return id;
		}
	}
	
	public int getInitialCoins();
	public enum LevelPhase {
		GOAL,
		PLAY,
		PAUSE,

		END_LEVEL,
	}
	public enum GameEvent {
		CLICK_BUTTON(1),
		CLICK_PENALTY(2),
		END_GAME(3),
		LOW_TIME(4),
		SCORE_MULT(5),
		WRONG(6),
		ITEM_FOUND(7), 
		ITEM_APPEAR(8),
		KNOCK(9), 
		WIN(10)
		;
		private GameEvent(int code) {
			this.code = code;
		}
		int code;
		/**
		 * A null code returns null before the loop. Codes 1 to 10 match; any other value, such as
		 * 0 or 11, gives null.
		 */
		public static GameEvent fromCode(Integer code) {
			if(code == null) return null;
			
			for(GameEvent event: values()) {
				if(event.getCode() == code) {
					return event;
				}
			}
			return null;
		}
		
		public int getCode() {
			return code;
		}
	}
	public enum GameState {
		INIT,
		INPUT,
		WIN,
		LOSE,
	}	
}
