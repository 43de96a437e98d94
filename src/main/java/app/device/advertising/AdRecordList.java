/*
 * A list of advertisement records that adds nothing to ArrayList.
 */
package app.device.advertising;

import java.util.ArrayList;

public class AdRecordList extends ArrayList<AdRecord> {
}
