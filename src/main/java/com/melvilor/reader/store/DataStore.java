/*
 * Declares the save and load pair that the SharedPreferences-backed stores here implement.
 */
package com.melvilor.reader.store;

/**
 * 数据存储接口
 */

interface DataStore {

    void save(Object o);

    Object load();
}
