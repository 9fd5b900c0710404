/*
 * Holds the promoted app's fields: load() reads each one from SConfigsBase, isEmpty() tests only
 * the package name, and copy() returns a new holder with the same values.
 */
package com.velsadex.slib.info;

/**
 * The promoted app, as stored in SConfigsBase by SCoreApi.fetchPmt. Empty when it names no
 * package.
 */
public class SPmtInfo {
    public String pkg = "";
    public String name = "";
    public String logo = "";
    public String brief = "";
    public int score;
    public String promotion = "";

    public void load() {
        pkg = SConfigsBase.getPmtPkg();
        name = SConfigsBase.getPmtName();
        logo = SConfigsBase.getPmtLogo();
        brief = SConfigsBase.getPmtBrief();
        score = SConfigsBase.getPmtScore();
        promotion = SConfigsBase.getPmtPromotion();
    }

    public boolean isEmpty() {
        // The null check comes first because pkg is a public field that can be set to null, so
        // this returns true instead of throwing.
        return pkg == null || pkg.isEmpty();
    }

    public SPmtInfo copy() {
        SPmtInfo info = new SPmtInfo();
        info.pkg = pkg;
        info.name = name;
        info.logo = logo;
        info.brief = brief;
        info.score = score;
        info.promotion = promotion;
        return info;
    }
}
