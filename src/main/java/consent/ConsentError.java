package consent;

/**
 * Error reported by a consent update or form; callers only test it for null.
 */
public class ConsentError {
}
