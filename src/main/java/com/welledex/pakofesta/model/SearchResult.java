/*
 * Plain data row for the search index with no DAO session and no relations. It holds an id, a
 * display name, the searchable text, two icon file names and a link URL string, and it shows up as
 * its name wherever toString is used.
 */
package com.welledex.pakofesta.model;

/**
 * One row of the search index, copied from a searchable entity on each data update.
 */
public class SearchResult {

    private Long id;
    private String name;
    private String searchableText;
    /**
     * iconFileName and iconAssetFileName are separate fields, and this class does not choose
     * between them.
     */
    private String iconFileName;
    private String iconAssetFileName;
    private String searchLinkUrl;

    public SearchResult() {
    }

    /**
     * Arguments follow the field order and nothing is checked, so any of them may be null.
     */
    public SearchResult(Long id, String name, String searchableText, String iconFileName, String iconAssetFileName, String searchLinkUrl) {
        this.id = id;
        this.name = name;
        this.searchableText = searchableText;
        this.iconFileName = iconFileName;
        this.iconAssetFileName = iconAssetFileName;
        this.searchLinkUrl = searchLinkUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSearchableText() {
        return searchableText;
    }

    public void setSearchableText(String searchableText) {
        this.searchableText = searchableText;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public String getIconAssetFileName() {
        return iconAssetFileName;
    }

    public void setIconAssetFileName(String iconAssetFileName) {
        this.iconAssetFileName = iconAssetFileName;
    }

    public String getSearchLinkUrl() {
        return searchLinkUrl;
    }

    public void setSearchLinkUrl(String searchLinkUrl) {
        this.searchLinkUrl = searchLinkUrl;
    }

    /** For use in lists. */
    @Override
    public String toString() {
        // A null name makes this return null.
        return name;
    }

}
