/*
 * Callback that receives the position of a clicked item.
 */
package com.caltavex.pjsip.inter;

public interface OnItemSelectListener {
    public void onItemClick(int position);
}
