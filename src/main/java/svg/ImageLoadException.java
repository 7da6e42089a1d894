package svg;

/**
 * An image (bitmap or SVG) that could not be read.
 */
public class ImageLoadException extends Exception {
}
