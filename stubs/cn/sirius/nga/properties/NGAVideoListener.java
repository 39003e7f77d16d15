// Stand-in for the UC ad SDK's video ad callbacks (see NGASDK).
package cn.sirius.nga.properties;

public interface NGAVideoListener extends NGAdListener {
}
