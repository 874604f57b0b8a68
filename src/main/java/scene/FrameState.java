/*
 * Public mutable frame counter and visibility flag, starting at 0 and false.
 */
package scene;

public class FrameState {
    public int frame = 0;
    public boolean visible = false;
}
