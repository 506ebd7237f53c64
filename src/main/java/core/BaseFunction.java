package core;

/**
 * Marker for the callback interfaces Function0 to Function4; it declares no methods.
 */
public interface BaseFunction {
}
