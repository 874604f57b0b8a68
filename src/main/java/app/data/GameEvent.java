package app.data;

/**
 * One level's record: best stars (-1 for none), best score, completed and failed counts.
 */
public class GameEvent {
    int stars = -1;
    int score;
    int completed;
    int failed;

    public int getStars() {
        return stars;
    }

    public int getScore() {
        return score;
    }

    public int getCompletedCount() {
        return completed;
    }

    public int getFailedCount() {
        return failed;
    }

    public int getAttempts() {
        return completed + failed;
    }
}
