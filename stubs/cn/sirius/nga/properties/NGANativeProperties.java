// Stand-in for a UC ad SDK native ad type. UCNativeAd only names it, so it has no members.
package cn.sirius.nga.properties;

public class NGANativeProperties {
}
