package app.game;

/**
 * Where the host puts its ad banner. The host decides; the game only asks for it (CandyGame).
 */
public interface BannerPlacementRule {
}
