package text;

public final class StringHelper {
    private StringHelper() {
    }

    /** The message followed by the number, as in "couldn't move cursor to position 5". */
    public static String joinNumber(int number, String message) {
        return message + number;
    }
}
