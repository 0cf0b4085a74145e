/*
 * Callback an adapter fires once its last row is deleted, passing a tag that names that adapter.
 */
package com.velberio.dimglo.adapter;

public interface EmptyListListener {

    void onListEmpty(String tag);
}
