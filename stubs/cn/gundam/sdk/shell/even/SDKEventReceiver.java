// Stand-in for the UC game SDK's event receiver type. A receiver declares its handlers as methods
// marked with @Subscribe.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
