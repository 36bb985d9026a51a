/*
 * Groups integer attribute resource ids into named public arrays that other code can look up by
 * position.
 */
package app.attrs;

/**
 * Value Of Attributes Resources
 */
public final class AttrIds {
    /**
     * Every array here is in ascending numeric order, and inserting an id mid-array shifts the
     * index of each id after it.
     */
    public static final int[] singleAttrs = {2130969486};
    /**
     * listAttrs, pairAttrs and cardAttrs all contain 2130969678, and listAttrs and cardAttrs also
     * share 2130969087 and 2130969640, so one id can sit at a different index in each array.
     */
    public static final int[] listAttrs = {2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968949,
            2130969087, 2130969090, 2130969095, 2130969096, 2130969156, 2130969640, 2130969652, 2130969678};
    public static final int[] tintAttrs = {2130969251};
    public static final int[] frameAttrs = {2130968629, 2130968857, 2130968865, 2130968984, 2130969062, 2130969063,
            2130969064, 2130969066, 2130969067};
    public static final int[] dividerAttrs = {2130969720};
    public static final int[] gridAttrs = {2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406,
            2130969407, 2130969408, 2130969409, 2130969410, 2130969411};
    public static final int[] pairAttrs = {2130968933, 2130969678};
    public static final int[] cardAttrs = {2130968746, 2130969087, 2130969137, 2130969640, 2130969678};
}
