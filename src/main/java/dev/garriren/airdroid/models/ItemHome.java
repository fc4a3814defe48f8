package dev.garriren.airdroid.models;

/**
 * One entry of the home grid: icon resource, name and its position id.
 */
public class ItemHome {

    private int icon;
    private String name;
    private int id;

    public ItemHome(int icon, String name, int id) {
        this.icon = icon;
        this.name = name;
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
