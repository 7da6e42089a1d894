/*
 * Static arrays grouping integer attribute IDs by concern: color, motion, text, padding and
 * divider. One ID can sit in more than one group, as the first divider entry repeats the first
 * color entry.
 */
package ui.attrs;

public abstract class AttrIds {
    public static final int[] colorAttrs = {16843173, 16843551, 16844359, 2130968626, 2130969298};
    public static final int[] motionAttrs = {2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162,
            2130969163};
    public static final int[] textAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969155, 2130969164,
            2130969165, 2130969166, 2130969920};
    public static final int[] paddingAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
            16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] dividerAttrs = {16843173, 16844052};
}
