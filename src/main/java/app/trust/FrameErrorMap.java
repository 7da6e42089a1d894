/*
 * Gives each FrameError constant a fixed case number from 1 to 15, indexed by the constant's
 * ordinal, so code elsewhere can branch on these numbers. The numbers are assigned once, when the
 * class is initialised, and nothing in this code changes them afterwards.
 */
package app.trust;

/**
 * Switch indices for {@link FrameError} constants.
 */
public abstract class FrameErrorMap {
    /**
     * Sized from FrameError.values(), so it has one slot per constant. Any slot not written by the
     * block below keeps the default 0, which none of the assigned case numbers use.
     */
    public static final int[] $SwitchMap$app$trust$FrameError = new int[FrameError.values().length];

    static {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only its own slot at 0 while the other assignments still run and class
        // initialisation still succeeds.
        try {
            $SwitchMap$app$trust$FrameError[FrameError.INSUFFICENT_DATA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.INVALID_PAYLOAD_LENGTH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.NO_MORE_FRAME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.TOO_LONG_PAYLOAD.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.INSUFFICIENT_MEMORY_FOR_PAYLOAD.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.NON_ZERO_RESERVED_BITS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.UNEXPECTED_RESERVED_BIT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.UNKNOWN_OPCODE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.FRAME_MASKED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.FRAGMENTED_CONTROL_FRAME.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.UNEXPECTED_CONTINUATION_FRAME.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.CONTINUATION_NOT_CLOSED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.TOO_LONG_CONTROL_FRAME_PAYLOAD.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Case numbers follow the order of these statements, not the enum's declaration order,
            // so INTERRUPTED_IN_READING maps to 14 whatever its ordinal is.
            $SwitchMap$app$trust$FrameError[FrameError.INTERRUPTED_IN_READING.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$trust$FrameError[FrameError.IO_ERROR_IN_READING.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
    }
}
