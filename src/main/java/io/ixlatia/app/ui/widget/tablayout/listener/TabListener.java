package io.ixlatia.app.ui.widget.tablayout.listener;

/**
 * 事件监听
 */
public interface TabListener {
    /**
     * 选中光标所在位置
     *
     * @param position 位置
     */
    void onTabSelect(int position);

    /**
     * 再次点击
     *
     * @param position 位置
     */
    void onTabReselect(int position);
}
