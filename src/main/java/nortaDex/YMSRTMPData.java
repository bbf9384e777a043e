/*
 * An empty class in the nortaDex package, with no fields or methods.
 */
package nortaDex;

public class YMSRTMPData {
}
