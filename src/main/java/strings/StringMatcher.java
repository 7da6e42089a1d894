package strings;

import java.util.Objects;

public final class StringMatcher {

    private StringMatcher() {
    }

    /** True when both are null or both hold the same text. */
    public static boolean matches(String a, String b) {
        return Objects.equals(a, b);
    }
}
