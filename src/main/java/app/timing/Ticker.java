package app.timing;

/**
 * A countdown of the game screen's states: start(t, d) begins at elapsed t and is finished once
 * the elapsed time reaches d.
 */
public class Ticker {
   private double elapsed;
   private double duration;

   public void start(double startTime, double duration) {
      this.elapsed = startTime;
      this.duration = duration;
   }

   public void update(double dt) {
      this.elapsed += dt;
   }

   public boolean isFinished() {
      return this.elapsed >= this.duration;
   }
}
