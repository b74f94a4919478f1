/*
 * Represents one piece of attraction content (text, image, video, audio or a link), filled from
 * JSON by setValues and stored through the attached DAO session. Its type string picks the browse
 * icon, and its url is parsed into a Uri that can point to a local asset file through
 * DataStoreManager. Its tags and images are lazy to-many lists, loaded by this item's id and
 * cached until reset. Items sort by display order, and getSortedImages returns a sorted copy, so
 * the cached image list keeps its query order.
 */
package com.welledex.pakofesta.model;

import android.net.Uri;

import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.dao.ContentItemDao;
import com.welledex.pakofesta.dao.ContentItemTagDao;
import com.welledex.pakofesta.dao.DaoSession;
import com.welledex.pakofesta.dao.ImageDao;
import com.welledex.util.JSONTool;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ContentItem extends Model implements Comparable<ContentItem> {

    public static final String TYPE_TEXT = "text";

    public static final String TYPE_IMAGE = "image";

    public static final String TYPE_VIDEO = "video";

    public static final String TYPE_AUDIO = "audio";

    public static final String TYPE_URL = "url";

    /**
     * A text item with exactly this name gets the accessibility icon instead of the plain text
     * icon.
     */
    public static final String ACCESSIBILITY_NAME = "Accessibility";

    private Long id;

    /**
     * Matched by exact, case-sensitive equals against the TYPE_ constants in
     * getBrowseIconResourceId.
     */
    private String type;

    private String name;

    private String url;

    private String bodyHtml;

    private String bodySearchText;

    private Integer displayOrder;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContentItemDao myDao;

    /**
     * Lazy lists: null means never loaded or reset, and the matching getter queries by id on the
     * next call.
     */
    private List<ContentItemTag> tags;
    private List<Image> images;

    public ContentItem() {
    }

    public ContentItem(Long id) {
        this.id = id;
    }

    public ContentItem(Long id, String type, String name, String url, String bodyHtml, String bodySearchText, Integer displayOrder) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.url = url;
        this.bodyHtml = bodyHtml;
        this.bodySearchText = bodySearchText;
        this.displayOrder = displayOrder;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getContentItemDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public void setBodyHtml(String bodyHtml) {
        this.bodyHtml = bodyHtml;
    }

    public String getBodySearchText() {
        return bodySearchText;
    }

    public void setBodySearchText(String bodySearchText) {
        this.bodySearchText = bodySearchText;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted,
     * make changes to the target entity. */
    public List<ContentItemTag> getTags() {
        if (tags == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContentItemTagDao targetDao = daoSession.getContentItemTagDao();
            // Queried by id once and then cached; the double check below keeps the first stored
            // list when threads race, so later changes to id take effect only after resetTags.
            List<ContentItemTag> tagsNew = targetDao._queryContentItem_Tags(id);
            synchronized (this) {
                if(tags == null) {
                    tags = tagsNew;
                }
            }
        }
        return tags;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTags() {
        tags = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted,
     * make changes to the target entity. */
    public List<Image> getImages() {
        if (images == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ImageDao targetDao = daoSession.getImageDao();
            // Uses the same lazy pattern as getTags: loaded once per reset, so a later change to
            // id has no effect until resetImages is called.
            List<Image> imagesNew = targetDao._queryContentItem_Images(id);
            synchronized (this) {
                if(images == null) {
                    images = imagesNew;
                }
            }
        }
        return images;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetImages() {
        images = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Copies only the keys present in the JSON, so missing keys keep their current values.
     */
    public void setValues(JSONObject values){
        if(values.has("id")) setId(JSONTool.getLongValue(values, "id"));
        if(values.has("type")) setType(JSONTool.getStringValue(values, "type"));
        if(values.has("name")) setName(JSONTool.getStringValue(values, "name"));
        if(values.has("url")) setUrl(JSONTool.getStringValue(values,"url"));
        if(values.has("bodyHtml")) setBodyHtml(JSONTool.getStringValue(values, "bodyHtml"));
        if(values.has("bodySearchText")) setBodySearchText(JSONTool.getStringValue(values, "bodySearchText"));
        if(values.has("displayOrder")) setDisplayOrder(JSONTool.getIntegerValue(values, "displayOrder"));
    }

    @Override
    public Integer getBrowseIconResourceId() {
        Integer resourceId;
        String contentType = getType();
        // Requires a non-null type, and for text items a non-null name on the next line, because
        // equals is called on them.
        if(contentType.equals(ContentItem.TYPE_TEXT)) {
            if(getName().equals(ContentItem.ACCESSIBILITY_NAME))
                resourceId = R.drawable.ic_access;
            else
                resourceId = R.drawable.ic_text;
        } else if(contentType.equals(ContentItem.TYPE_IMAGE)) {
            resourceId = R.drawable.ic_image;
        } else if(contentType.equals(ContentItem.TYPE_VIDEO)) {
            resourceId = R.drawable.ic_video;
        } else if(contentType.equals(ContentItem.TYPE_AUDIO)) {
            resourceId = R.drawable.ic_headphones;
        } else if(contentType.equals(ContentItem.TYPE_URL)) {
            Uri uri = getContentUri();
            // A URL with a tel scheme, matched in any case such as TEL:, gets the phone icon; a
            // missing url, a missing scheme or any other scheme gets the link icon.
            if(uri!=null && uri.getScheme()!=null && uri.getScheme().toLowerCase(Locale.US).equals("tel"))
                resourceId = R.drawable.ic_phone;
            else
                resourceId = R.drawable.ic_link;
        } else {
            // An unknown type yields 0, meaning no icon resource.
            resourceId = 0;
        }

        return resourceId;
    }

    public int compareTo(ContentItem another) {
        // Ascending by displayOrder, e.g. 3 against 1 gives 2. A missing displayOrder counts as 0.
        return displayOrderOf(getDisplayOrder()) - displayOrderOf(another.getDisplayOrder());
    }

    @Override
    public String getDisplayName() {
        String name = getName();
        // Removes leading digits only, so "03Tickets" becomes "Tickets" and "Map 2" stays the
        // same; name must not be null.
        name = name.replaceFirst("^\\d+","");
        return name;
    }

    public Uri getContentUri() {
        String uriString = getUrl();
        Uri uri;
        // A null or empty url yields null instead of a Uri, so callers must check the result.
        if(uriString==null || uriString.length()==0) {
            uri = null;
        } else {
            uri = Uri.parse(getUrl());
        }
        return uri;
    }

    public File getAssetFile() {
        Uri uri = getContentUri();
        File asset;
        // Needs a url with a scheme: a null from getContentUri or a scheme-less Uri throws here.
        // Only the app-asset scheme, in any case, maps to a file; every other scheme gives null.
        if(!uri.getScheme().toLowerCase(Locale.US).equals("app-asset"))
            asset = null;
        else {
            String assetRelPath = uri.getPath();
            if(assetRelPath.startsWith("/")) {
                assetRelPath = assetRelPath.substring(1);
            }
            asset = DataStoreManager.getInstance().getAssetFile(assetRelPath);
        }
        return asset;
    }

    public List<Image> getSortedImages() {
        // Copies the list before sorting so the cached list from getImages keeps its order; the
        // call triggers the lazy load, so the entity must be attached.
        List<Image> sortedImages = new ArrayList<>(getImages());
        Collections.sort(sortedImages);
        return sortedImages;
    }
}
