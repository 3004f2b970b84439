package talbevan.com.Talk.FoscamSD;

/**
 * IMA ADPCM, 4 bits per sample, two samples per byte with the first sample in the low nibble.
 * The state carries across calls, so consecutive packets continue one stream.
 */
public class Adpcm {

    private static final int[] INDEX_TABLE = {
            -1, -1, -1, -1, 2, 4, 6, 8,
            -1, -1, -1, -1, 2, 4, 6, 8
    };

    private static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
            19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
            130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
            876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
            2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
            5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
    };

    /**
     * Predicted sample value and step table index of one stream.
     */
    public class AdpcmState {
        public int valprev;
        public int index;
    }

    public void initState(AdpcmState state) {
        state.valprev = 0;
        state.index = 0;
    }

    /**
     * Encodes n samples from in[inOff] into n / 2 bytes at out[outOff].
     */
    public void code(AdpcmState state, short[] in, int inOff, int n, byte[] out, int outOff) {
        int valpred = state.valprev;
        int index = state.index;
        int step = STEP_TABLE[index];
        int outputbuffer = 0;
        boolean lowNibble = true;

        for (int i = 0; i < n; i++) {
            int diff = in[inOff + i] - valpred;
            int sign = (diff < 0) ? 8 : 0;
            if (sign != 0)
                diff = -diff;

            int delta = 0;
            int vpdiff = step >> 3;
            if (diff >= step) {
                delta = 4;
                diff -= step;
                vpdiff += step;
            }
            step >>= 1;
            if (diff >= step) {
                delta |= 2;
                diff -= step;
                vpdiff += step;
            }
            step >>= 1;
            if (diff >= step) {
                delta |= 1;
                vpdiff += step;
            }

            valpred = predict(valpred, sign, vpdiff);
            delta |= sign;
            index = nextIndex(index, delta);
            step = STEP_TABLE[index];

            if (lowNibble) {
                outputbuffer = delta & 0x0f;
            } else {
                out[outOff++] = (byte) (((delta & 0x0f) << 4) | outputbuffer);
            }
            lowNibble = !lowNibble;
        }
        // An odd count leaves the last code alone in the low nibble of one more byte.
        if (!lowNibble)
            out[outOff] = (byte) outputbuffer;

        state.valprev = valpred;
        state.index = index;
    }

    /**
     * Decodes len bytes from in[inOff] into 2 * len samples at out[outOff].
     */
    public void decode(AdpcmState state, byte[] in, int inOff, int len, short[] out, int outOff) {
        int valpred = state.valprev;
        int index = state.index;
        int step = STEP_TABLE[index];

        for (int i = 0; i < len * 2; i++) {
            int b = in[inOff + (i >> 1)];
            int delta = ((i & 1) == 0) ? (b & 0x0f) : ((b >> 4) & 0x0f);

            index = nextIndex(index, delta);

            int sign = delta & 8;
            delta = delta & 7;
            int vpdiff = step >> 3;
            if ((delta & 4) != 0)
                vpdiff += step;
            if ((delta & 2) != 0)
                vpdiff += step >> 1;
            if ((delta & 1) != 0)
                vpdiff += step >> 2;

            valpred = predict(valpred, sign, vpdiff);
            step = STEP_TABLE[index];
            out[outOff + i] = (short) valpred;
        }

        state.valprev = valpred;
        state.index = index;
    }

    /**
     * The prediction moved by vpdiff, down when sign is set, kept within 16 bits.
     */
    private static int predict(int valpred, int sign, int vpdiff) {
        if (sign != 0)
            valpred -= vpdiff;
        else
            valpred += vpdiff;
        if (valpred > 32767)
            return 32767;
        if (valpred < -32768)
            return -32768;
        return valpred;
    }

    /**
     * The step table index after the 4-bit code delta, kept within the table.
     */
    private static int nextIndex(int index, int delta) {
        index += INDEX_TABLE[delta];
        if (index < 0)
            return 0;
        if (index > 88)
            return 88;
        return index;
    }
}
