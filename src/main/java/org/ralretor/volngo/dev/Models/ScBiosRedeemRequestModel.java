/*
 * Wraps an int array that Gson serializes under the field name bios.
 */
package org.ralretor.volngo.dev.Models;

public class ScBiosRedeemRequestModel {
    private int[] bios;

    public ScBiosRedeemRequestModel(int[] bios) {
        this.bios = bios;
    }
}
