package com.welledex.pakofesta.model;

import com.welledex.pakofesta.R;
import com.welledex.pakofesta.UriResolver;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.InfoPageDao;
import com.welledex.pakofesta.dao.InfoPageTagDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.json.JSONObject;

/** An arbitrary information page. */
public class InfoPage extends Model {

    private Long id;

    private String name;

    private Integer displayOrder;

    /**
     * Boxed, so it can be null as well as true or false. Callers must handle all three.
     */
    private Boolean isUnlisted;

    private String contentHtml;

    private String contentSearchText;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    /**
     * Null whenever the entity is detached. delete, update and refresh throw in that state.
     */
    private transient InfoPageDao myDao;

    /**
     * Lazily loaded tag list. Null until the first getTags call, or after resetTags.
     */
    private List<InfoPageTag> tags;

    public InfoPage() {
    }

    public InfoPage(Long id) {
        this.id = id;
    }

    public InfoPage(Long id, String name, Integer displayOrder, Boolean isUnlisted, String contentHtml, String contentSearchText) {
        this.id = id;
        this.name = name;
        this.displayOrder = displayOrder;
        this.isUnlisted = isUnlisted;
        this.contentHtml = contentHtml;
        this.contentSearchText = contentSearchText;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity and clears both references.
        myDao = daoSession != null ? daoSession.getInfoPageDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Human-readable name of this page. */
    @Override
    public String getName() {
        return name;
    }

    /** Human-readable name of this page. */
    public void setName(String name) {
        this.name = name;
    }

    /** Determines the order in which this page will appear in various menus. */
    public Integer getDisplayOrder() {
        return displayOrder;
    }

    /** Determines the order in which this page will appear in various menus. */
    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * If true, this entity should not be listed as a navigation option, and
     * should be accessible only via links or searches.
     */
    public Boolean getIsUnlisted() {
        return isUnlisted;
    }

    /**
     * If true, this entity should not be listed as a navigation option, and
     * should be accessible only via links or searches.
     */
    public void setIsUnlisted(Boolean isUnlisted) {
        this.isUnlisted = isUnlisted;
    }

    /** HTML to be displayed as the bulk of this page's content. */
    public String getContentHtml() {
        return contentHtml;
    }

    /** HTML to be displayed as the bulk of this page's content. */
    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    /** Plain text containing the searchable contents of this entity, excluding the name */
    public String getContentSearchText() {
        return contentSearchText;
    }

    /** Plain text containing the searchable contents of this entity, excluding the name */
    public void setContentSearchText(String contentSearchText) {
        this.contentSearchText = contentSearchText;
    }

    /** Tags applied to this page. */
    public List<InfoPageTag> getTags() {
        // The session is needed only for the first load. A cached list is returned even after
        // detaching and ignores later database changes until resetTags.
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            InfoPageTagDao targetDao = daoSession.getInfoPageTagDao();
            // Queried outside the lock. If two threads race, the list stored first is kept and the
            // other is dropped.
            List<InfoPageTag> tagsNew = targetDao._queryInfoPage_Tags(id);
            synchronized (this) {
                if (tags == null) {
                    tags = tagsNew;
                }
            }
        }
        return tags;
    }

    /** Resets tags. */
    public synchronized void resetTags() {
        tags = null;
    }

    @Override
    public void delete() {
        if (myDao == null)
            throw new DaoException("Entity is detached from DAO context");
        myDao.delete(this);
    }

    @Override
    public void update() {
        if (myDao == null)
            throw new DaoException("Entity is detached from DAO context");
        myDao.update(this);
    }

    @Override
    public void refresh() {
        if (myDao == null)
            throw new DaoException("Entity is detached from DAO context");
        myDao.refresh(this);
    }

    /**
     * Update all non-null values in this entity from a JSONObject, setting all
     * null values to null. Does not refresh from the database first.
     */
    @Override
    public void setValues(JSONObject values) {
        // Only keys present in the object are applied. A missing key leaves that field unchanged
        // rather than nulling it.
        if (values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if (values.has("name"))
            setName(JSONTool.getStringValue(values, "name"));
        if (values.has("displayOrder"))
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        if (values.has("isUnlisted"))
            setIsUnlisted(JSONTool.getBooleanValue(values, "isUnlisted"));
        if (values.has("contentHtml"))
            setContentHtml(JSONTool.getStringValue(values, "contentHtml"));
        if (values.has("contentSearchText"))
            setContentSearchText(JSONTool.getStringValue(values, "contentSearchText"));
    }

    /**
     * The page body is passed as a format argument, so % signs in it are not read as format
     * specifiers. A null body appears as the text "null". The stylesheet link is relative and
     * resolves against the base URL the document is loaded with.
     */
    private static final String HTML_DOCUMENT_TEMPLATE =
            "<html><head><link href=\"default.css\" rel=\"stylesheet\" type=\"text/css\" ></head><body class=\"infopage platform-android\">%s</body></html>";
    public String getContentHtmlDocument() {
        return String.format(HTML_DOCUMENT_TEMPLATE, getContentHtml());
    }

    /** For use in lists. */
    @Override
    public String toString() {
        // Returns null if no name has been set.
        return getName();
    }

    /** Concatenated searchable text including name and body text */
    @Override
    public String getSearchableText() {
        // A null name or null search text is concatenated as the literal text "null".
        return getName() + " " + getContentSearchText();
    }

    @Override
    public String getSearchLinkUrl() {
        return UriResolver.getUriForInfoId(getId()).toString();
    }

    @Override
    public String getIconFileName() {
        // Returns the drawable's resource id as a decimal string, not an actual file name.
        return String.valueOf(R.drawable.thumb_info);
    }

    @Override
    public Integer getBrowseIconResourceId() {
        return R.drawable.ic_info;
    }

}
