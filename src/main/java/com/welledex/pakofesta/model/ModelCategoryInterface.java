/*
 * Category type that adds no members; Model.getCategories returns lists of it.
 */
package com.welledex.pakofesta.model;

public interface ModelCategoryInterface extends AbstractModelGroupingInterface {
}
