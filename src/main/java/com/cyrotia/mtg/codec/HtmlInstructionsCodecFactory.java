package com.cyrotia.mtg.codec;

import com.cyrotia.mtg.model.mobile.HtmlInstructions;

/**
 * Gives the codec for route instructions. The text is built from the codes' names and the
 * addresses; it is English whatever the locale. Unparsed instructions give their body.
 */
public final class HtmlInstructionsCodecFactory {

	private static final HtmlInstructionsCodec CODEC = new HtmlInstructionsCodec() {
		@Override
		public String decode(LanguageCode locale, HtmlInstructions instructions) {
			if (!instructions.isParsed()) {
				return instructions.getBody();
			}
			StringBuilder sb = new StringBuilder(HtmlInstructionsCodecHelper.icode2string(instructions.getInstructionCode()));
			int direction = instructions.getDirectionCode();
			if (direction == 48 || direction == 32) {
				sb.append(' ').append(HtmlInstructionsCodecHelper.dcode2string(direction));
			}
			String preposition = HtmlInstructionsCodecHelper.vcode2string(instructions.getPrepositionConstructionCode());
			if (instructions.getAddress1() != null && !instructions.getAddress1().isEmpty()) {
				sb.append(' ').append(preposition.isEmpty() ? "onto" : preposition).append(' ').append(instructions.getAddress1());
			}
			if (instructions.getComment() != null && !instructions.getComment().isEmpty()) {
				sb.append(". ").append(instructions.getComment());
			}
			return sb.toString();
		}
	};

	private HtmlInstructionsCodecFactory() {
	}

	public static HtmlInstructionsCodec getHtmlInstructionsCodec() {
		return CODEC;
	}
}
