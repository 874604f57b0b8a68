/*
 * Holds one integer resource id, assigned in a static block.
 */
package app.res;

public abstract class ResIds {

    public static final int RESOURCE_ID;

    static {
        RESOURCE_ID = 2131558400;
    }

}
