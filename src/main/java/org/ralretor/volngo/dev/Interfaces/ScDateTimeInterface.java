/*
 * Callback receiving a chosen date and time as five ints.
 */
package org.ralretor.volngo.dev.Interfaces;

public interface ScDateTimeInterface {
    void onDateTimeSet(int year, int month, int day, int hour, int minute);
}
