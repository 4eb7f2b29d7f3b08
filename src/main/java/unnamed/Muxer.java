package unnamed;

/**
 * Container writer for encoded video: the camera preview's output slot, which nothing fills yet.
 */
public class Muxer {
}
