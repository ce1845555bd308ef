package com.velderex.facewin.datas.gallery;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相册扫描结果：items 是全部图片，sections 是各文件夹，sectionIndex 按文件夹路径找文件夹。
 */
public class Catalog {
    public final ArrayList<Item> items = new ArrayList<>();
    public final ArrayList<Section> sections = new ArrayList<>();
    public final HashMap<String, Section> sectionIndex = new HashMap<>();

    public void addSection(String key, Section section) {
        sectionIndex.put(key, section);
        sections.add(section);
    }

    public void addItem(Item item) {
        items.add(item);
    }

    /**
     * 加进该文件夹并更新它的图片数
     */
    public void addItemToSection(String key, Item item) {
        Section section = sectionIndex.get(key);
        section.getItems().add(item);
        section.setPosition(section.getItems().size());
    }
}
