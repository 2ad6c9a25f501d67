package com.brirenix.ccme.network.datamodel;

/**
 * Adapter to convert an array of Layer IDs to JSON of the form:
 *
 * <br/>
 * <code>
 *     {"layerIdSet": [id1,id2,id3,...]}
 * </code>
 */
public class LayerIdSet {

    /**
     * The array is stored as given, not copied, so later changes to the caller's array show
     * through.
     */
    private String[] layerIdSet;

    public LayerIdSet(String[] layerIdSet) {
        this.layerIdSet = layerIdSet;
    }

    public String[] getLayerIdSet() {
        return layerIdSet;
    }

    public void setLayerIdSet(String[] layerIdSet) {
        this.layerIdSet = layerIdSet;
    }
}
