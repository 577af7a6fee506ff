/*
 * Callback interface that receives the new current item index when it changes.
 */
package net.alnetro.juketek.listener;

/**
 *
 * OnIndexChangedListener
 * 描述: 当前页码改变监听接口
 */
public interface OnIndexChangedListener {
    public void onIndexChanged(int currentItem);
}
