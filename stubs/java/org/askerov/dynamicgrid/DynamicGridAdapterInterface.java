// Stand-in for the dynamic grid library's adapter interface (org.askerov.dynamicgrid is not served
// by the registry): an adapter that DynamicGridView can reorder by dragging.
package org.askerov.dynamicgrid;

public interface DynamicGridAdapterInterface {
    void reorderItems(int originalPosition, int newPosition);
}
