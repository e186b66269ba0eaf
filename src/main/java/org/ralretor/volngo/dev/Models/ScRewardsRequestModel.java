/*
 * Request body carrying one supplier_id, set only through its setter.
 */
package org.ralretor.volngo.dev.Models;

public class ScRewardsRequestModel {
    private String supplier_id;

    public void setSupplier_id(String supplier_id) {
        this.supplier_id = supplier_id;
    }
}
