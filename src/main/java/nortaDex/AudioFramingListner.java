/*
 * Two callbacks that take no arguments and return nothing; implementers receive only the
 * notification.
 */
package nortaDex;

public interface AudioFramingListner {
    void onBeforeFramingDev();

    void onEndFramingDev();
}
