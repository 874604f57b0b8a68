/*
 * Holds one frame cycle that turns accumulated time into a frame index. The cycle keeps a running
 * elapsed total across calls, so both nextFrame and frameAt add their argument to it before
 * computing a frame, and setElapsed resets that total. dispose sets the cycle to null, after which
 * getCycleDuration returns 0 and getCycle returns null.
 */
package game.board;

import app.assets.AssetProvider;
import com.badlogic.gdx.utils.Disposable;

public class AnimationHolder implements Disposable {
	private Cycle	cycle;

	public AnimationHolder(
		AssetProvider assets, float duration, int frameCount, int startIndex) {
		cycle = new Cycle(duration, frameCount, startIndex);
	}

	public Cycle getCycle() {
		return cycle;
	}

	public float getCycleDuration() {
		return cycle == null ? 0 : cycle.getDuration();
	}

	@Override
	public void dispose() {
		cycle = null;
	}

	public class Cycle {
		private float	frameDuration;
		private int		frameCount;
		private int		startIndex;
		private float	elapsed;
		private float	startTime;

		public Cycle(float duration, int frameCount, int startIndex) {
			frameDuration = duration;
			setFrameCount(frameCount);
			setStartIndex(startIndex);
		}

		/**
		 * Adds the delta, then wraps. With a frame duration of 0.1, 4 frames and start index 2, a
		 * total of 0.55 gives frame 5, and 5 % 4 = 1, so it returns 3. A cycle of one frame or
		 * fewer returns 0, not startIndex.
		 */
		public int nextFrame(float elapsed) {
			int frameIndex = 0;
			if (frameCount <= 1) {
				return frameIndex;
			}
			this.elapsed += elapsed;
			frameIndex = (int) (this.elapsed / frameDuration);
			return startIndex + frameIndex % frameCount;
		}

		/**
		 * Measures time from startTime and returns -1 before it or past startTime plus
		 * getDuration. Inside that window it maps the time the same way nextFrame does.
		 */
		public int frameAt(float elapsed) {
			int frameIndex = 0;
			if (frameCount <= 1) {
				return frameIndex;
			}
			this.elapsed += elapsed;
			elapsed = this.elapsed - startTime;
			if (elapsed < 0) {
				return -1;
			}
			if (elapsed > getDuration()) {
				return -1;
			}
			frameIndex = (int) (elapsed / frameDuration);
			return startIndex + frameIndex % frameCount;
		}

		public void setStartTime(float startTime) {
			this.startTime = startTime;
		}

		public void setStartIndex(int startIndex) {
			this.startIndex = startIndex;
		}

		public void setFrameCount(int frameCount) {
			this.frameCount = frameCount;
		}

		public void setElapsed(float elapsedTime) {
			this.elapsed = elapsedTime;
		}

		public float getDuration() {
			return frameCount * frameDuration;
		}
	}

}
