// Stand-in for the UC ad SDK's banner ad callbacks (see NGASDK).
package cn.sirius.nga.properties;

public interface NGABannerListener extends NGAdListener {
}
