package com.velsadex.slib.db;

/**
 * Schema callbacks of a database: create the tables, or migrate them between versions.
 */
public interface SOnDbEventHandler {
    void onCreate(SDbQuery db);

    void onUpgrade(SDbQuery db, int oldVersion, int newVersion);
}
