package net.alnetro.juketek.listener;

/**
 *
 * JavascriptCallback
 * 描述: 开发网页与JAVA交互时，回调接口
 */
public interface JavascriptCallback {

}
