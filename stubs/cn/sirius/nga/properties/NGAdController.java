// Stand-in for the UC ad SDK's handle on a loaded ad (see NGASDK).
package cn.sirius.nga.properties;

public interface NGAdController {
}
