/*
 * Builds consent request parameters from a context and checks they start with no tags and debug
 * off.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;

public class ConsentRequestParametersTest {
    @Test
    public void buildStartsWithNoTagsAndDebugOff() {
        Context app = new ContextWrapper(null);
        // A ContextWrapper with a null base would throw from getApplicationContext, so this
        // override supplies a plain wrapper instead.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder(new ContextWrapper(null) {
            @Override
            public Context getApplicationContext() {
                return app;
            }
        }).build();
        assertEquals(0, params.getTagCount());
        assertFalse(params.isDebugEnabled());
    }
}
