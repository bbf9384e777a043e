package nortaDex;

/**
 * Declares no fields or methods of its own, so an instance carries no data.
 */
public class CallFeatures {
}
