// Stand-in for the UC ad SDK's interstitial callbacks (see NGASDK).
package cn.sirius.nga.properties;

public interface NGAInsertListener extends NGAdListener {
}
