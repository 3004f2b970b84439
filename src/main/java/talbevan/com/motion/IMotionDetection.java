package talbevan.com.motion;

/** Compares each frame with the previous one. */
public interface IMotionDetection
{
    /** True when the frame (ARGB pixels, width x height) differs enough from the previous one. */
    boolean detect(int[] argb, int width, int height);
}
