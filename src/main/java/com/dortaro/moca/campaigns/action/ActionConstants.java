/*
 * Holds the JSON keys and action type names that ActionFactory and the action constructors use to
 * read campaign and push payloads.
 */
package com.dortaro.moca.campaigns.action;

public class ActionConstants {

    /**
     * The factory reads this key to choose which action class to build.
     */
    public static final String MOCA_ACTION_TYPE_KEY = "@type";

    /**
     * Object inside the action JSON; its "default" entry holds the URL for OpenUrlAction or the
     * inline markup for ShowHtmlAction.
     */
    public static final String MOCA_ACTION_CONTENT_KEY = "content";

    public static final String MOCA_ACTION_CONTENT_DEFAULT_KEY = "default";

    public static final String MOCA_OVERLAY_FORMAT_KEY = "format";

    public static final String MOCA_BG_ALERT_KEY = "bgAlert";

    public static final String MOCA_ACTION_TYPE_OPEN_URL = "OpenUrlAction";

    /**
     * Optional key; OpenUrlAction uses "inApp" when it is missing.
     */
    public static final String MOCA_ACTION_OPEN_URL_MODE = "openUrlMode";

    public static final String MOCA_ACTION_TYPE_CUSTOM = "CustomAction";

    public static final String MOCA_ACTION_CUSTOM_ATTR_KEY = "customArgument";

    public static final String MOCA_ACTION_TYPE_SEND_LOCAL_PUSH = "SendLocalMessageAction";

    public static final String MOCA_ACTION_TYPE_SHOW_HTML = "ShowHtmlAction";

    public static final String MOCA_ACTION_TYPE_TAG = "TagAction";

    public static final String MOCA_ACTION_TAG_NAME_KEY = "tagName";

    /**
     * TagAction reads this key.
     */
    public static final String MOCA_ACTION_TAG_VALUE_KEY = "actionValue";

    // unsupported legacy action types

    public static final String MOCA_ACTION_TYPE_SHOW_IMAGE = "ShowImageAction";

    /**
     * This and the other legacy names are collected by ActionFactory, which logs them and builds
     * no action.
     */
    public static final String MOCA_ACTION_TYPE_PLAY_VIDEO = "ShowVideoAction";

    public static final String MOCA_ACTION_TYPE_PLAY_SOUND = "PlaySoundAction";

    public static final String MOCA_ACTION_TYPE_COMPOSITE = "CompositeAction";

    public static final String MOCA_ACTION_TYPE_SHOW_CARD = "ShowCardAction";
}
