/*
 * Grouping type returned by Model.getGrouping; it adds no members.
 */
package com.welledex.pakofesta.model;

public interface ModelGroupingInterface extends AbstractModelGroupingInterface {
}
