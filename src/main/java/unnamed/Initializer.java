package unnamed;

/**
 * Built once by GameCanvas's constructor; it holds nothing and its constructor does nothing.
 */
public final class Initializer {
}
