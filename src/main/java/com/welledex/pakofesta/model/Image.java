package com.welledex.pakofesta.model;

import android.net.Uri;

import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.dao.ContentItemDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.ImageDao;
import com.welledex.pakofesta.dao.ImageTagDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/** An image to display in some context. */
public class Image extends Model implements Comparable<Image> {

    private Long id;

    /**
     * The bare, extensionless file name of an image file. To be used for
     * full-sized, high-resolution images.
     */
    private String fileName;

    /**
     * The bare, extensionless file name of an image file. To be used for
     * small thumbnail images - the ones in browser grids.
     */
    private String thumbnailFileName;

    private Integer displayOrder;

    private String descriptionText;

    private String copyright;

    private String linkUrl;

    /** Used for resolving relations */
    private Long contentItemId;

    private ContentItem contentItem;

    /** Used for active entity operations. */
    private transient DaoSession daoSession;
    private transient ImageDao myDao;
    /**
     * The id that the cached contentItem was resolved for. getContentItem reloads whenever this
     * differs from contentItemId.
     */
    private Long contentItem__resolvedKey;

    /**
     * Lazily loaded tag list. Null until the first getTags call, or after resetTags.
     */
    private List<ImageTag> tags;

    public Image() {
    }

    public Image(Long id) {
        this.id = id;
    }

    public Image(Long id, String fileName, String thumbnailFileName, Integer displayOrder, String descriptionText, String copyright, String linkUrl, Long contentItemId) {
        this.id = id;
        this.fileName = fileName;
        this.thumbnailFileName = thumbnailFileName;
        this.displayOrder = displayOrder;
        this.descriptionText = descriptionText;
        this.copyright = copyright;
        this.linkUrl = linkUrl;
        this.contentItemId = contentItemId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity. delete, update, refresh and any relation load not
        // yet cached then throw DaoException.
        myDao = daoSession != null ? daoSession.getImageDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The bare, extensionless file name of an image file. To be used for
     * full-sized, high-resolution images.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * The bare, extensionless file name of an image file. To be used for
     * full-sized, high-resolution images.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The bare, extensionless file name of an image file. To be used for
     * small thumbnail images - the ones in browser grids.
     */
    public String getThumbnailFileName() {
        return thumbnailFileName;
    }

    /**
     * The bare, extensionless file name of an image file. To be used for
     * small thumbnail images - the ones in browser grids.
     */
    public void setThumbnailFileName(String thumbnailFileName) {
        this.thumbnailFileName = thumbnailFileName;
    }

    /** Determines the order in which this image will appear. */
    public Integer getDisplayOrder() {
        return displayOrder;
    }

    /** Determines the order in which this image will appear. */
    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /** Optional descriptive text relevant to this image. */
    public String getDescriptionText() {
        return descriptionText;
    }

    /** Optional descriptive text relevant to this image. */
    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    /** Copyright info relevant to this image. */
    public String getCopyright() {
        return copyright;
    }

    /** Copyright info relevant to this image. */
    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    /**
     * If non-null, clicking or tapping on this image should take the user to
     * the web page indicated by this URL.
     */
    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * If non-null, clicking or tapping on this image should take the user to
     * the web page indicated by this URL.
     */
    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /** Used for resolving relations */
    public Long getContentItemId() {
        return contentItemId;
    }

    /** Used for resolving relations */
    public void setContentItemId(Long contentItemId) {
        this.contentItemId = contentItemId;
    }

    /** To-one relationship, resolved on first access. */
    public ContentItem getContentItem() {
        Long __key = this.contentItemId;
        // The check compares against the resolved key instead of testing contentItem for null, so
        // calling setContentItemId alone invalidates the cached object. With a null contentItemId
        // the key never counts as resolved, so every call goes to the DAO.
        if (contentItem__resolvedKey == null || !contentItem__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContentItemDao targetDao = daoSession.getContentItemDao();
            ContentItem contentItemNew = targetDao.load(__key);
            synchronized (this) {
                // Object and key are written together under the lock, so another synchronized
                // reader never sees one without the other.
                contentItem = contentItemNew;
                contentItem__resolvedKey = __key;
            }
        }
        return contentItem;
    }

    public void setContentItem(ContentItem contentItem) {
        synchronized (this) {
            this.contentItem = contentItem;
            // Keeps the foreign key and the resolved key in step, so the next getContentItem
            // returns this object without a load. Passing null clears both.
            contentItemId = contentItem == null ? null : contentItem.getId();
            contentItem__resolvedKey = contentItemId;
        }
    }

    /** Tags on this image */
    public List<ImageTag> getTags() {
        // The session is needed only for the first load. The cached list survives detaching and
        // ignores later database changes until resetTags.
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ImageTagDao targetDao = daoSession.getImageTagDao();
            // Runs outside the lock. If two threads race, the first stored list is kept.
            List<ImageTag> tagsNew = targetDao._queryImage_Tags(id);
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
        // Only keys present in the object are applied, and absent keys leave fields as they are.
        // Setting contentItemId here marks any cached contentItem as stale.
        if (values.has("id"))
            setId(JSONTool.getLongValue(values, "id"));
        if (values.has("fileName"))
            setFileName(JSONTool.getStringValue(values, "fileName"));
        if (values.has("thumbnailFileName"))
            setThumbnailFileName(JSONTool.getStringValue(values, "thumbnailFileName"));
        if (values.has("displayOrder"))
            setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
        if (values.has("descriptionText"))
            setDescriptionText(JSONTool.getStringValue(values, "descriptionText"));
        if (values.has("copyright"))
            setCopyright(JSONTool.getStringValue(values, "copyright"));
        if (values.has("linkUrl"))
            setLinkUrl(JSONTool.getStringValue(values, "linkUrl"));
        if (values.has("contentItemId"))
            setContentItemId(JSONTool.getLongValue(values, "contentItemId"));
    }

    /** For sorting by display order. */
    @Override
    public int compareTo(Image another) {
        // A missing display order counts as 0. The order is ascending: 1 against 4 gives -3.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    public Uri getLinkUri() {
        String uriString = getLinkUrl();
        // Null and empty strings both mean no link and yield null instead of a parsed Uri.
        if (uriString == null || uriString.length() == 0)
            return null;
        else
            return Uri.parse(getLinkUrl());
    }

    public File getAssetFile() {
        String path = getFileName();
        // An unset or empty file name returns null without consulting DataStoreManager.
        if (path == null || path.length() == 0)
            return null;
        else
            return DataStoreManager.getInstance().getAssetFile(path);
    }

}
