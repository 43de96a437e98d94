package com.dortaro.moca.core;

import android.location.Location;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.cart.Cart;
import com.dortaro.moca.core.history.PurchaseHistory;
import com.dortaro.moca.core.history.TagCollection;
import com.dortaro.moca.core.history.ViewHistory;
import com.dortaro.moca.utils.SystemInfo;
import com.dortaro.moca.utils.logger.MLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.msgpack.type.Value;

/**
 * Class for handling detailed information about user - user profile.
 */
public class UserProfile implements Profile {

    private final String autoContainer;
    private final String customContainer;
    private TagCollection tags;
    private TagCollection cloudTags;
    private final Cart cart;
    private final ItemSet wishList;
    private final ItemSet favList;
    private final ViewHistory viewHistory;
    private final PurchaseHistory purchaseHistory;
    private Instance parent;
    private PropertyContainer props;
    private PropertyContainer customProps;
    private PropertyContainer crmProps;
    private final String crmPropsName;
    private final StorageManager storage;
    private final String userTagsKey;

    private void loadCrmProperties() {
        try {
            // Any load failure falls back to an empty container, so crmProps is never left null
            // and load() never fails here.
            crmProps = storage.loadProperties(crmPropsName);
        } catch (Exception e) {
            MLog.e("Could not load CRM properties: " + e.getMessage());
            crmProps = new PropertyContainer();
        }
    }

    private void removeAllCrmProps() {
        storage.removeCollectionAsync(crmPropsName);
    }

    /**
     * Returns true if profile contains custom property for given key.
     *
     * @param key key of interested property
     * @return true if profile contains this property, otherwise false
     */
    public boolean containsCustomProperty(String key) {
        return customProps.containsProperty(key);
    }

    /**
     * Returns true if profile contains auto property for given key.
     *
     * @param key key of interested property
     * @return true if profile contains the property, false otherwise
     */
    public boolean containsProperty(String key) {
        return props.containsProperty(key);
    }

    /**
     * Returns set of custom properties.
     *
     * @return set of custom properties
     */
    public Set<String> customPropertySet() {
        return customProps.propertySet();
    }

    /**
     * Returns all properties (parent, auto, custom and CRM) in a new container.
     *
     * @return container with all properties
     */
    @Override
    public PropertyContainer getAllProperties() {
        // Later maps override earlier ones: parent, then auto, then custom, then CRM. A key
        // present in both custom and CRM therefore gets the CRM value here, while User.getProperty
        // returns the custom one.
        Map<String, Value> props = parent.getProfile().getAllProperties().asValueMap();
        props.putAll(this.props.asValueMap());
        props.putAll(customProps.asValueMap());
        props.putAll(crmProps.asValueMap());
        return new PropertyContainer(props);
    }

    @Override
    public PropertyContainer getAutoProperties() {
        return props;
    }

    /**
     * Returns the user's cart.
     *
     * @return cart
     */
    @Override
    public Cart getCart() {
        return cart;
    }

    /**
     * Returns tags assigned to this profile by the server.
     *
     * @return cloud tags
     */
    @Override
    public TagCollection getCloudTags() {
        return cloudTags;
    }

    /**
     * Get all CRM properties stored in the local profile.
     *
     * @return key-value mapping with CRM properties
     */
    @Override
    public PropertyContainer getCrmProperties() {
        return crmProps;
    }

    /**
     * Returns property from the CRM properties.
     *
     * @param key name of the property
     * @return Object value or null if property was not found
     */
    public Object getCrmProperty(String key) {
        return crmProps.getProperty(key);
    }

    /**
     * @return custom properties container
     */
    @Override
    public PropertyContainer getCustomProperties() {
        return customProps;
    }

    public Object getCustomProperty(String key) {
        return customProps.getProperty(key);
    }

    /**
     * Returns the user's favorite list.
     *
     * @return fav list object
     */
    @Override
    public ItemSet getFavList() {
        return favList;
    }

    /**
     * Returns last known location of the parent instance.
     *
     * @return Location object or null
     */
    @Override
    public Location getLastKnownLocation() {
        return parent.getLastLocation();
    }

    /**
     * For internal use.
     *
     * @param dim dimension to read
     * @return long value, or 0 if not set
     */
    public long getLongProperty(Dimension dim) {
        // A missing dimension reads as 0.
        return props.getLongProperty(dim, 0L);
    }

    /**
     * Returns map with entries for given dimensions. If some of the dimensions
     * is not found it will be omitted from the result set.
     *
     * @param dimensions dimensions
     * @return map of dimensions and values for these dimensions
     */
    public Map<Dimension, Object> getPropertiesForKeys(Dimension... dimensions) {
        Map<Dimension, Object> selectedProps = new HashMap<Dimension, Object>();
        // Dimensions without a value are omitted rather than mapped to null.
        for (Dimension key : dimensions) {
            String name = key.getName();
            if (props.containsProperty(name)) {
                selectedProps.put(key, props.getProperty(name));
            }
        }
        return selectedProps;
    }

    public Object getProperty(String key) {
        return props.getProperty(key);
    }

    /**
     * Returns the user's purchase history.
     *
     * @return purchase history
     */
    @Override
    public PurchaseHistory getPurchaseHistory() {
        return purchaseHistory;
    }

    /**
     * For internal use.
     *
     * @param dim dimension to read
     * @return string value
     */
    public String getStringProperty(Dimension dim) {
        return props.getStringProperty(dim);
    }

    /**
     * Returns the locally stored tags of this profile.
     *
     * @return tag collection
     */
    @Override
    public TagCollection getTags() {
        return tags;
    }

    /**
     * Returns the user's view history.
     *
     * @return view history
     */
    @Override
    public ViewHistory getViewHistory() {
        return viewHistory;
    }

    @Override
    public ItemSet getWishList() {
        return wishList;
    }

    /**
     * Load user profile and related objects from the storage.
     *
     * @return true if stored auto properties were found, false otherwise
     * @throws IOException if custom properties cannot be loaded
     */
    public boolean load() throws IOException {
        // The collections are loaded even when the auto properties turn out to be missing and
        // false is returned.
        loadCrmProperties();
        tags.loadOrEmpty();
        cloudTags.loadOrEmpty();
        cart.loadOrEmpty();
        wishList.loadOrEmpty();
        favList.loadOrEmpty();
        viewHistory.loadOrEmpty();
        purchaseHistory.loadOrEmpty();
        // Without valid auto properties, custom properties are not loaded, and customProps keeps
        // the empty container from the constructor.
        if (!loadProperties()) {
            return false;
        }
        loadCustomProperties();
        updateAutoProperties();
        return true;
    }

    public void loadCustomProperties() throws IOException {
        // Replaces the in-memory custom container as a whole.
        customProps = storage.loadProperties(customContainer);
    }

    public boolean loadProperties() throws IOException {
        PropertyContainer pc = storage.loadProperties(autoContainer);
        // A stored container without INSTANCE_ID counts as missing, so the profile is rebuilt with
        // defaults.
        if (pc.size() <= 0 || !pc.containsProperty(Dimension.INSTANCE_ID)) {
            return false;
        }
        props = pc;
        return true;
    }

    /**
     * For internal use.
     */
    public void persistAutoProperties() {
        storage.setPropertiesAsync(autoContainer, props);
    }

    public Set<String> propertySet() {
        return props.propertySet();
    }

    /**
     * Serializes UserProfile to PropertyContainer map.
     *
     * @return key-value mapping with serialized dimensions
     */
    public PropertyContainer serialize() {
        // Auto properties sit at the top level. Custom properties, cloud tags and CRM properties
        // are nested under their own dimension keys. Local tags are not included.
        PropertyContainer map = new PropertyContainer();
        map.putAll(props);
        map.setProperty(Dimension.CUSTOM, customProps.asValueMap());
        map.setProperty(Dimension.INSTANCE_CLOUD_TAGS, cloudTags.asValueMap());
        map.setProperty(Dimension.CRM_PROPERTIES, crmProps.asValueMap());
        return map;
    }

    /**
     * Serialize object to JSONObject by using PropertyContainer.
     */
    public JSONObject serializeAsJson() {
        return serialize().asJsonObject();
    }

    /**
     * Serializes auto and custom properties only, without cloud tags and CRM properties.
     *
     * @return serialized properties
     */
    public PropertyContainer serializeLocallyGeneratedProperties() {
        PropertyContainer values = new PropertyContainer();
        values.putAll(props);
        values.setProperty(Dimension.CUSTOM, customProps.asValueMap());
        return values;
    }

    /**
     * For internal use.
     *
     * @param key custom property key
     * @param value custom property value
     */
    public void setCustomProperty(String key, Object value) {
        // Blank keys such as "  " are rejected as well as null and empty ones.
        if (key == null || key.trim().length() == 0) {
            throw new IllegalArgumentException("Custom property key must not be null or empty");
        }
        // Memory is updated first, and the storage write is asynchronous.
        customProps.setProperty(key, value);
        storage.setPropertyAsync(customContainer, key, value);
    }

    /**
     * Change value for given key.
     *
     * @param dimension property key
     * @param value new value
     * @param flushImmediately whether to also write the value to storage
     */
    public void setProperty(Dimension dimension, Object value, boolean flushImmediately) {
        props.setProperty(dimension, value);
        // With flushImmediately false, the change stays in memory until persistAutoProperties
        // writes the whole container.
        if (flushImmediately) {
            storage.setPropertyAsync(autoContainer, dimension, value);
        }
    }

    public void setProperty(Dimension key, Object value) {
        setProperty(key, value, true);
    }

    /**
     * String representation of user profile. Representation is multi-line and is divided into
     * sections.
     *
     * @return string representation
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("UserProfile {\n");
        sb.append("/* ---- auto ---- */\n");
        sb.append(props.toString());
        sb.append("/* ---- custom ---- */\n");
        sb.append(customProps.toString());
        // Empty collections are left out of the output. Auto and custom sections are always
        // printed.
        if (tags.size() > 0) {
            sb.append("/* ---- tags ---- */\n");
            sb.append(tags.toString());
        }
        if (cloudTags.size() > 0) {
            sb.append("/* ---- cloudTags ---- */\n");
            sb.append(cloudTags.toString());
        }
        if (cart.size() > 0) {
            sb.append("/* ---- cart ---- */\n");
            sb.append(cart.toString());
        }
        if (wishList.size() > 0) {
            sb.append("/* ---- wishList ---- */\n");
            sb.append(wishList.toString());
        }
        if (favList.size() > 0) {
            sb.append("/* ---- favList ---- */\n");
            sb.append(favList.toString());
        }
        sb.append("\n}\n");
        return sb.toString();
    }

    public void updateAutoProperties() {
        setProperty(Dimension.TIMESTAMP, System.currentTimeMillis());
        setProperty(Dimension.LOCAL_TIMESTAMP, SystemInfo.getLocalTimestampNow());
        // The two timestamps are flushed one by one and then rewritten with the full auto
        // container.
        persistAutoProperties();
    }

    /**
     * For internal use.
     *
     * @param userCloudProps user CRM properties
     */
    public void updateUserCrmProps(Map<String, Object> userCloudProps) {
        if (userCloudProps == null) {
            return;
        }
        // The stored CRM collection is removed, then rewritten from the in-memory container after
        // merging the new map into it.
        removeAllCrmProps();
        crmProps.putAll(userCloudProps);
        storage.setPropertiesAsync(crmPropsName, crmProps);
    }

    public UserProfile(MOCA.LibContext ctx, String userId, Instance parent) {
        storage = ctx.getStorageManager();
        // Storage names are derived from userId. For example, "u1" gives "u1-profile" and
        // "u1-custom-profile", so users with the same id share storage.
        autoContainer = userId + "-profile";
        customContainer = userId + "-custom-profile";
        this.parent = parent;
        props = new PropertyContainer();
        customProps = new PropertyContainer();
        tags = new TagCollection(userId + "-tags", ctx);
        cloudTags = new TagCollection(userId + "-cloudtags", ctx);
        userTagsKey = Dimension.USER_CLOUD_TAGS.name() + "/" + autoContainer;
        crmProps = new PropertyContainer();
        crmPropsName = userId + "-crm-properties";
        cart = new Cart(userId + "-cart", ctx);
        wishList = new ItemSet(ItemSet.ListType.WishList, userId + "-wishlist", ctx);
        favList = new ItemSet(ItemSet.ListType.FavList, userId + "-favlist", ctx);
        purchaseHistory = new PurchaseHistory(userId + "-purchase-history", ctx);
        viewHistory = new ViewHistory(userId + "-view-history", ctx);
    }

	public Object getCustomProperty(Dimension dimension) {
		return customProps.getProperty(dimension.getName());
	}

	public Object getProperty(Dimension dimension) {
		return props.getProperty(dimension.getName());
	}
}
