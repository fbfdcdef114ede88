/*
 * Tracks a streak step that rises with advance and falls back to zero once the countdown set for
 * it runs out, while keeping the highest milestone reached.
 */
package com.brirelin.findthedoodle2;

public class QueueTimer {
 
	
	public void reset() {
		step = 0;
		nextTime = computeDelay(step);
	}

	
	/**
	 * Shortens the base queue time evenly over getReachableQueue steps and never goes below the
	 * minimum, then multiplies by 60. Example: base 10, minimum 4, reachable 3 gives 2 per step;
	 * step 2 yields 6, so 360; step 4 yields 4, so 240.
	 */
	private int computeDelay(int step) {
		float delay = (source.getGameData().getTimeInQueueSec() - source.getGameData().getMinTimeInQueueSec()) / 
				(source.getGameData().getReachableQueue() + 0);
		float frames = (float)(delay * step);
		
		float timeFrames = source.getGameData().getTimeInQueueSec() - frames;
		
		float finalTimeFrames = Math.max(source.getGameData().getMinTimeInQueueSec(), timeFrames);
		
		int finalTimeSec = (int)(finalTimeFrames * 60); 
		return finalTimeSec;
	}
	
	// returns the newly reached max step, or -1 if it did not grow
	public int advance() {
		step++;
		
		int newMaxStep = -1;
		
		// Steps 3, 5, 7 and 9 reach milestones 2 to 5. Any other step reaches none.
		if (step == 3) {
			newMaxStep = 2;
		}
		else
		if (step == 5) {
			newMaxStep = 3;
		}
		else
		if (step == 7) {
			newMaxStep = 4;
		}
		else
		if (step == 9) {
			newMaxStep = 5;
		}
		
		int oldMaxStep = maxStep;
		
		int returnValue = -1;
		
		if (newMaxStep > oldMaxStep) {
			returnValue = newMaxStep;
		}
		
		if (newMaxStep > oldMaxStep) {
			maxStep = newMaxStep;
		}
		
		nextTime = computeDelay(step);
		
		return returnValue;
	}
	
	public void tick() {
		nextTime--;
		// When the countdown passes zero, only the step is reset. nextTime goes on counting down.
		if (step > 0 && nextTime < 0) {
			step = 0;
		}
	}
	
	GameScreen source;
	int maxStep;
	int step;
	int nextTime;
	
	public QueueTimer(GameScreen source) {
		this.source = source;
		this.maxStep = 1;
		this.step = 0;
		this.nextTime = 0;
	}

	public int getMaxStep() {
		return maxStep;
	}
	
}
