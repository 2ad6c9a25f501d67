package com.brirenix.ccme.network.datamodel;

import java.util.ArrayList;

/**
 * A list answer of the server: {"results": [...]}.
 */
public class Results<T> {

    private ArrayList<T> results;

    public ArrayList<T> getResults() {
        return results;
    }
}
