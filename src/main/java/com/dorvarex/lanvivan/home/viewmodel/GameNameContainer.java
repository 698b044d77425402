package com.dorvarex.lanvivan.home.viewmodel;

/** A launch's loading state: whether the named game is still loading. */
public class GameNameContainer {
    private final boolean loading;
    private final String gameName;
    private final String packageName;

    public GameNameContainer(boolean loading, String gameName, String packageName) {
        this.loading = loading;
        this.gameName = gameName;
        this.packageName = packageName;
    }

    public boolean isLoading() {
        return loading;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPackageName() {
        return packageName;
    }
}
