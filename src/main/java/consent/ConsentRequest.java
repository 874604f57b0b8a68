package consent;

/**
 * Parameters of a consent information update, created by {@link Builder}.
 */
public class ConsentRequest {

    private ConsentRequest() {
    }

    public static class Builder {
        public ConsentRequest build() {
            return new ConsentRequest();
        }
    }
}
