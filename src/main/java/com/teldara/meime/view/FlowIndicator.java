package com.teldara.meime.view;

/**
 * Extends the switch listener, so an indicator gets both view switches and raw scroll offsets. h
 * and v are the current offsets, oldh and oldv the previous ones.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    /**
     * Set the current ViewFlow.
     *
     * @param view
     */
    public void setViewFlow(ViewFlow view);

    /**
     * <p>The <code>ViewFlow</code> notifies this listener about scrolling.</p>
     *
     * @param h      position in pixel
     * @param v      position in pixel
     * @param oldh   position in pixel
     * @param oldv   position in pixel
     */
    public void onScrolled(int h, int v, int oldh, int oldv);
}
