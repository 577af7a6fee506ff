/*
 * Callback interface that receives the SkinInfo passed when a skin is selected.
 */
package net.alnetro.juketek.listener;

import net.alnetro.juketek.bean.SkinInfo;

/**
 *
 * OnSkinSelectedListener
 * 描述: 选择皮肤回调接口
 */
public interface OnSkinSelectedListener {
    public void onSkinSelected(SkinInfo skin);
}
