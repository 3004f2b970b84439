/*
 * Detects motion by comparing each frame with the previous one kept by the instance. detect stores
 * a copy of each frame as the new baseline, after isDifferent counts pixels whose low byte changed
 * by at least the pixel threshold. Changed pixels are painted red in the caller's array, but the
 * stored baseline stays unpainted because detect clones the frame first.
 */
package talbevan.com.motion;

import talbevan.com.util.Utils;

/** This class implements IMotionDetection with a simple RGB-based motion detection algorithm. */
public class RgbMotionDetection implements IMotionDetection
{
	
	/**
	 * Minimum absolute difference, from 0 to 255, for a single pixel to count as changed.
	 */
	private static final int mPixelThreshold = 50;
    private static final int mThreshold = 10000;

    /**
     * The previous frame and its size belong to the instance, so each view keeps its own baseline.
     */
    private int[] mPrevious;
    private int mPreviousWidth;
    private int mPreviousHeight;
    
    public int[] getPrevious() {
		return mPrevious != null ? mPrevious.clone() : null;
	}

    /**
     * Returns false when there is no baseline, and true when the array length or the dimensions
     * differ. Otherwise it compares only the lowest 8 bits of each pixel, row by row.
     */
    protected boolean isDifferent(int[] rgb, int w, int h)
    {
        if (rgb == null) {
			throw new NullPointerException();
		}
        if (mPrevious == null) {
			return false;
		}
        
        if (rgb.length != mPrevious.length) {
			return true;
		}
        
        int result = 0;
        
        int ind = 0;
        
        if (mPreviousWidth!=w || mPreviousHeight!=h) {
        	return true;
    	}

        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
            	int prev =  (mPrevious[ind] & 0x000000FF);
            	int cur =  (rgb[ind] & 0x000000FF);
            	
            	if(prev < 0) {
            		prev = 0;
            	} if (prev > 0xFF){
            		prev = 0xFF;
            	}

            	if (cur < 0) {
            		cur = 0;
            	} if (cur > 0xFF){
            		cur = 0xFF;
            	}
            	
				int diff = Math.abs(cur - prev);
				
				// Changed pixels are marked red in the caller's frame
				if (diff >= mPixelThreshold) {
            		result++;
        			rgb[ind] = 0xFFFF0000;
            	}
                ind++;
            }
        }
        
        // Zero changed pixels count as one. Motion is reported when the changed count exceeds
        // w*h*0.1/level; for example, a 100x100 frame at level 1 needs more than 1000 changed
        // pixels.
        double changedPixels = result <= 0 ? 1 : result;
        if (changedPixels > w * h * (0.1/Utils.Motion_Sensitivity_Level)) {
        	return true;
        }else {
        	return false;
        }
    }

    public boolean detect(int[] rgb, int w, int h)
    {
        if (rgb == null) {
			throw new NullPointerException();
		}
        
        int[] copy = rgb.clone();
        
        // The first frame only sets the baseline and never reports motion.
        if (mPrevious == null) {
	        mPrevious = copy;
	        mPreviousWidth = w;
	        mPreviousHeight = h;
	        return false;
	    }

        boolean isDifferent = isDifferent(rgb, w, h);

		mPrevious = copy;
        mPreviousWidth = w;
        mPreviousHeight = h;
        
        return isDifferent;
    }


}
