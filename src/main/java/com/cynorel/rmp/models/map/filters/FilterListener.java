/*
 * Callback a map filter panel invokes; filter() is called whenever any filter control changes.
 */
package com.cynorel.rmp.models.map.filters;

public interface FilterListener {
    void filter();
    void reset();
}
