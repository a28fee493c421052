/*
 * Holds one card's title, subtitle, key and order in final fields. Provider is the interface a
 * grouped repository implements so a level-selection page can list cards for a mode, pick a
 * default key, map a key back to its title, and tell scene keys apart.
 */
package com.melvovex.studybox.repository;

import android.content.Context;

import java.util.List;

/**
 * 关卡选择页的分组卡片。
 */
public final class GroupCard {

    public final String title;
    public final String subtitle;
    /** 仓库内稳定键 */
    public final String key;

    public final int order;

    public GroupCard(int order, String title, String subtitle, String key) {
        this.title = title;
        this.subtitle = subtitle;
        this.key = key;
        this.order = order;
    }

    /**
     * 分组型仓库的统一数据源口：卡片列表、默认选中键、键→标题、是否情景键。
     */
    public interface Provider {
        /**
         * @param mode 当前选中模式，值的含义由各 Provider 自己定义
         */
        List<GroupCard> cards(Context context, int mode);

        /** 当前 mode 下的默认选中键 */
        String defaultKey(Context context, int mode);

        /** 这个键是否属于情景分类 */
        boolean isSceneKey(String key);

        /** key → 卡片标题 */
        String titleOf(Context context, String key);
    }
}
