package com.cyrotia.mtg.codec;

/**
 * Readable names of the route instruction codes: instruction 1 and 5 go forward, 2, 3 and 4 are
 * plain, hard and slight turns; direction 48 is left and 32 right.
 */
public final class HtmlInstructionsCodecHelper {

	private HtmlInstructionsCodecHelper() {
	}

	public static String icode2string(int instructionCode) {
		switch (instructionCode) {
		case 1:
			return "continue";
		case 2:
			return "turn";
		case 3:
			return "turn sharp";
		case 4:
			return "turn slightly";
		case 5:
			return "go straight";
		default:
			return "unknown";
		}
	}

	public static String dcode2string(int directionCode) {
		switch (directionCode) {
		case 48:
			return "left";
		case 32:
			return "right";
		default:
			return "unknown";
		}
	}

	public static String vcode2string(int prepositionConstructionCode) {
		switch (prepositionConstructionCode) {
		case 1:
			return "onto";
		case 2:
			return "into";
		default:
			return "";
		}
	}
}
