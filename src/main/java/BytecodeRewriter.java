public final class BytecodeRewriter {
    public static boolean ready = true;
    public static int[] counts = new int[8];
    public static int counter = 1;
    public static Layer context;
    public static Sink sink;

    public static boolean enabled = true;
    public static int[] indexTable = new int[2];
    public static simcitymetropolis city;
    public static simcitymetropolis altState;
    public static Node2 activeView2;
    public static Node2 lru;

    public static Object cachedObject = new Object();
    public static byte[] byteBuffer = {-1, -1, -1, -1, -1};
    public static short[] shortBuffer = new short[]{3, 0x11, 0x12, 0x14, 0x17, 0x01};
    public static short shortValue = 0;

    public static short[] lookupTable = {
        178, -1, 56, -1, -1, 178, 115, -1, 86, 178,
        -1, 57, -1, -1, 62, -1, -1, -1, -1, 46,
        -1, 10, 165, -1, -1, 46, -1, -1, 135, -1,
        -1, -1, 10, 175, -1, 115, 178, -1, 62, -1,
        184, 27, 9, 10, 130, -1, 135, -1, -1, -1,
        135, 10, -1, 43, -1, -1, 139, -1, -1, -1,
        -1, -1, -1, 10, 46, -1, -1, -1, -1, 154,
        -1, 115, -1, 44, 125, 115, 71, 73, -1, -1,
        115, -1, 73, 188, 139, -1, 10, 56, -1, 50,
        175, -1, 146, 135, -1, -1, 146, 115, -1, -1,
        46, -1, -1, 178, 125, -1, -1, -1, 135, -1,
        125, 56, 73, -1, 53, 44, -1, 100, -1, -1,
        -1, 73, -1, -1, -1, 46, -1, -1, -1, 96,
        43, -1, -1, 96, -1, 188, -1, -1, 62, 188,
        -1, -1, 74, -1, -1, 107, 125, -1, 178, 125,
        -1, 185, 146, -1, 115, 184, 74, 57, -1, 107,
        -1, -1, -1, 10, -1, 46, 62, -1, -1, 115,
        -1, 100, 56, -1, -1, 46, -1, 53, -1, 62,
        108, -1, 56, -1, 43, 107, -1, -1, 107, -1,
        -1, 188, -1, 10
    };

    static {
        // Tables built at load time but never stored
        byte[] unsetTripleFirst = {-1, 0, 0};
        byte[] eightFlagsFirst = {1, -1, 1, 1, 1, 1, 1, 1};
        byte[] unsetTripleSecond = {-1, 0, 0};
        byte[] unsetPairFirst = {-1, 0};
        byte[] mixedTripleFirst = {1, -1, 1};
        byte[] mixedTripleSecond = {1, -1, 1};
        byte[] eightFlagsSecond = {1, -1, 1, 1, 1, 1, 5, 1};
        byte[] unsetPairSecond = {-1, 0};
        byte[] thirtyOneFlags = {1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 13,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 13, 1, 13, 1};
        byte[] fourSteps = {3, 3, 3, -1};
        byte[] elevenSteps = {5, 8, 5, 2, 5, -1, 8, 2, 2, 5, 5};
        byte[] unsetTripleThird = {-1, 0, 0};
        byte[] unsetTripleFourth = {-1, 0, 0};
        byte[] unsetPairThird = {-1, 0};
        byte[] blankTriple = {-1, -1, -1};
        byte[] blankQuad = {-1, -1, -1, -1};
    }

    /**
     * This is the only phase value that canAccept treats as accepting.
     */
    private static final int PHASE_ENABLED = 3;

    public static boolean inBounds(int x, int y) {
        // Both ranges are half-open: x runs from 33 to 107 and y from 19 to 83, so (33, 19) is
        // inside but (108, 50) and (50, 84) are not.
        if (33 <= x && x < 108 && 19 <= y && y < 84) {
            return true;
        }
        return false;
    }

    /**
     * This only marks the node dirty by setting the flag to 1, and a null node throws
     * NullPointerException.
     */
    public static void activate(Node2 node) {
        node.dirty = 1;
    }

    private static boolean hasValidCode(Node2 node) {
        // A rate value of -127 is the one sentinel that marks a node as lacking a valid code, and
        // any other value, negative ones included, counts as valid.
        if (readRateValue(node) != -127) {
            return true;
        }
        return false;
    }

    public static boolean canAccept(Action action) {
        // The action needs both the enabled flag and a phase equal to PHASE_ENABLED (3); an
        // enabled action in any other phase is still refused.
        if (action.enabled && PHASE_ENABLED == action.phase) {
            return true;
        }
        return false;
    }
}
