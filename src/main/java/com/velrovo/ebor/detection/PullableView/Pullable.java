/*
 * Lets a view report whether it can currently be pulled down or up.
 */
package com.velrovo.ebor.detection.PullableView;

public interface Pullable {
    public boolean canPullDown();
    public boolean canPullUp();
}
